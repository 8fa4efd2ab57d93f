// Stand-in for the ads SDK's ad request (no ad service is rebuilt here).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
