// Stand-in for the ads SDK's interstitial load callback (no ad service is rebuilt here).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    /** An interstitial was loaded. */
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    /** Loading failed. */
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
