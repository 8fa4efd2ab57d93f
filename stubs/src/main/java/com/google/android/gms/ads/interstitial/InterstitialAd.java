// Stand-in for the ads SDK's interstitial (no ad service is rebuilt here): a load always succeeds,
// and showing it reports that it was shown and at once closed by the user.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    /** Loads an interstitial and hands it to the callback on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    /** Sets the callback for the full-screen content. */
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Shows the interstitial; an interstitial shows once only. */
    public void show(Activity activity) {
        if (fullScreenContentCallback == null) {
            shown = true;
            return;
        }
        if (shown) {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown."));
            return;
        }
        shown = true;
        fullScreenContentCallback.onAdShowedFullScreenContent();
        fullScreenContentCallback.onAdDismissedFullScreenContent();
    }
}
