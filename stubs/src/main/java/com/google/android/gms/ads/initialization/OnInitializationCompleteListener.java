// Stand-in for the ads SDK's initialization listener (no ad service is rebuilt here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    /** Initialization finished. */
    void onInitializationComplete(InitializationStatus initializationStatus);
}
