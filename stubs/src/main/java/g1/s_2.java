// Stand-in for the ads SDK's request configuration (no ad service is rebuilt here): as no ads are
// served, the test devices it names change nothing.
package g1;

import java.util.List;

public class s_2 {

    public static class a_2 {

        /** Sets the devices that get test ads. */
        public a_2 b(List<String> testDeviceIds) {
            return this;
        }

        /** Builds the configuration. */
        public s_2 a() {
            return new s_2();
        }
    }
}
