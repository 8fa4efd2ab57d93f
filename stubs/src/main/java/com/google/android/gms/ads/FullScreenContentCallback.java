// Stand-in for the ads SDK's full-screen content callback (no ad service is rebuilt here).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    /** The full-screen ad was dismissed. */
    public void onAdDismissedFullScreenContent() {
    }

    /** The full-screen ad failed to show. */
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    /** The full-screen ad was shown. */
    public void onAdShowedFullScreenContent() {
    }
}
