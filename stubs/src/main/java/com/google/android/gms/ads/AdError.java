// Stand-in for the ads SDK's ad error (no ad service is rebuilt here).
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    /** The error's message. */
    public String getMessage() {
        return message;
    }
}
