// Stand-in for the ads SDK's interstitial load callback (no ad service is rebuilt here).
package t1;

import g1.l_2;

public abstract class b_2 {

    /** An interstitial was loaded. */
    public void b(a_2 interstitialAd) {
    }

    /** Loading failed. */
    public void a(l_2 loadAdError) {
    }
}
