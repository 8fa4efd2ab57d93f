// Stand-in for the ads SDK's interstitial (no ad service is rebuilt here): a load always succeeds,
// and showing it reports that it was shown and at once closed by the user.
package t1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import g1.g_2;
import g1.k_2;

public class a_2 {

    private k_2 fullScreenContentCallback;
    private boolean shown;

    /** Loads an interstitial and hands it to the callback on the main thread. */
    public static void b(Context context, String adUnitId, g_2 adRequest, final b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.b(new a_2());
            }
        });
    }

    /** Sets the callback for the full-screen content. */
    public void c(k_2 callback) {
        fullScreenContentCallback = callback;
    }

    /** Shows the interstitial; an interstitial shows once only. */
    public void e(Activity activity) {
        if (fullScreenContentCallback == null) {
            shown = true;
            return;
        }
        if (shown) {
            fullScreenContentCallback.c(new g1.b_2("The ad has already been shown."));
            return;
        }
        shown = true;
        fullScreenContentCallback.e();
        fullScreenContentCallback.b();
    }
}
