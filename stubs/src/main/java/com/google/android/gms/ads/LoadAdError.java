// Stand-in for the ads SDK's load error (no ad service is rebuilt here).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
