// Stand-in for the ads SDK's entry point (no ad service is rebuilt here).
package com.google.android.gms.ads;

import android.content.Context;

import g1.s_2;
import m1.b_2;
import m1.c_2;

public class MobileAds {

    /** Initializes the SDK and reports the status to the listener. */
    public static void a(Context context, c_2 listener) {
        listener.a(new b_2() {
        });
    }

    /** Takes the request configuration; the stand-in serves no ads, so it changes nothing. */
    public static void b(s_2 configuration) {
    }
}
