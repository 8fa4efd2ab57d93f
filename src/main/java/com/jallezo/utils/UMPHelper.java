package com.jallezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Consent handling through the User Messaging Platform. Ads are requested only from the callbacks
 * given here.
 */
public class UMPHelper {

    /** Key under which the consent SDK keeps the IAB TCF v2 consent string. */
    public static final String TC_STRING_KEY = "IABTCF_TCString";

    /** A consent string last updated longer ago than this is removed. */
    public static final int MAX_CONSENT_AGE_DAYS = 365;

    /**
     * Updates the consent information, shows the consent form if one is required, and then runs
     * onConsent once if ads may be requested.
     */
    public final void checkConsent(final Activity activity, final Runnable onConsent) {
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Also runs when the update fails, since consent given in an earlier session may still
        // allow ads.
        final ConsentForm.OnConsentFormDismissedListener afterForm = formError -> {
            logError(formError);
            if (consentInformation.canRequestAds()) {
                onConsent.run();
            }
        };
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, afterForm),
                afterForm::onConsentFormDismissed);
    }

    /**
     * Shows the consent form while consent is still required and runs onDismissed when it is
     * dismissed.
     *
     * @return true if the form is shown, false if nothing is shown
     */
    public final boolean showConsentDialog(Activity activity, final Runnable onDismissed) {
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            return false;
        }
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
            logError(formError);
            onDismissed.run();
        });
        return true;
    }

    /**
     * Removes the stored consent string when its LastUpdated field is more than
     * MAX_CONSENT_AGE_DAYS old. A fresh string, no string or one that cannot be read is left alone.
     */
    public final void deleteConsentStringIfOutdated(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tcString = preferences.getString(TC_STRING_KEY, null);
        if (tcString == null) {
            return;
        }
        long lastUpdated = lastUpdatedMillis(tcString);
        if (lastUpdated < 0) {
            return;
        }
        long ageDays = (System.currentTimeMillis() - lastUpdated) / DateUtils.DAY_IN_MILLIS;
        if (ageDays > MAX_CONSENT_AGE_DAYS) {
            preferences.edit().remove(TC_STRING_KEY).apply();
        }
    }

    /**
     * Reads LastUpdated from the core segment (before the first '.', base64url without padding):
     * bits 42 to 77, most significant first, in deciseconds since 1970-01-01 UTC.
     *
     * @return milliseconds since 1970, or -1 if the string cannot be read
     */
    private static long lastUpdatedMillis(String tcString) {
        String core = tcString.split("\\.", 2)[0];
        byte[] bytes;
        try {
            bytes = Base64.decode(core, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return -1;
        }
        if (bytes.length * 8 < 78) {
            return -1;
        }
        long deciseconds = 0;
        for (int bit = 42; bit < 78; bit++) {
            deciseconds = (deciseconds << 1) | ((bytes[bit / 8] >> (7 - bit % 8)) & 1);
        }
        return deciseconds * 100;
    }

    private static void logError(FormError formError) {
        if (formError != null) {
            Log.w("UMPHelper", formError.getMessage());
        }
    }
}
