// Stand-in for the ads SDK's request configuration (no ad service is rebuilt here).
package g1;

import java.util.ArrayList;
import java.util.List;

public class s_2 {

    public final List<String> testDeviceIds;

    s_2(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static class a_2 {

        private final List<String> testDeviceIds = new ArrayList<>();

        /** Sets the devices that get test ads. */
        public a_2 b(List<String> testDeviceIds) {
            this.testDeviceIds.clear();
            this.testDeviceIds.addAll(testDeviceIds);
            return this;
        }

        /** Builds the configuration. */
        public s_2 a() {
            return new s_2(new ArrayList<>(testDeviceIds));
        }
    }
}
