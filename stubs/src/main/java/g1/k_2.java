// Stand-in for the ads SDK's full-screen content callback (no ad service is rebuilt here).
package g1;

public abstract class k_2 {

    /** The full-screen ad was dismissed. */
    public void b() {
    }

    /** The full-screen ad failed to show. */
    public void c(b_2 adError) {
    }

    /** The full-screen ad was shown. */
    public void e() {
    }
}
