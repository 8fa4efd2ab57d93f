// Stand-in for the ads SDK's request configuration (no ad service is rebuilt here): as no ads are
// served, the test devices it names change nothing.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {

        /** Sets the devices that get test ads. */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        /** Builds the configuration. */
        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
