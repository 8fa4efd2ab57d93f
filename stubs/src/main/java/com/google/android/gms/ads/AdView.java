// Stand-in for the ads SDK's banner view (no ad service is rebuilt here): an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads a banner for the request; the stand-in has none to show. */
    public void loadAd(AdRequest adRequest) {
    }
}
