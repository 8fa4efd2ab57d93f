// Stand-in for the ads SDK's entry point (no ad service is rebuilt here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** Initializes the SDK and reports the status to the listener. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }

    /** Takes the request configuration; the stand-in serves no ads, so it changes nothing. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
