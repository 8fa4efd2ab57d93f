// Stand-in for the User Messaging Platform consent SDK (not served here): an update always
// succeeds, and the status, kept in the default preferences, is NOT_REQUIRED unless set.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final String STATUS_KEY = "stand_in_consent_status";

    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return preferences.getInt(STATUS_KEY, ConsentStatus.NOT_REQUIRED);
    }

    public boolean canRequestAds() {
        return getConsentStatus() != ConsentStatus.REQUIRED;
    }

    /** Stand-in only: a test's own call sets the status, e.g. REQUIRED. */
    public void setConsentStatus(int status) {
        preferences.edit().putInt(STATUS_KEY, status).apply();
    }
}
