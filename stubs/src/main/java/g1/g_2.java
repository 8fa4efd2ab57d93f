// Stand-in for the ads SDK's ad request (no ad service is rebuilt here).
package g1;

public class g_2 {

    public static class a_2 {

        /** Builds the request. */
        public g_2 g() {
            return new g_2();
        }
    }
}
