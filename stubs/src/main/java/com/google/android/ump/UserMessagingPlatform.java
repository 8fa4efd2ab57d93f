// Stand-in for the User Messaging Platform consent SDK (not served here): the consent form is not
// drawn; showing it while consent is required makes consent obtained and reports the dismissal.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation consentInformation = getConsentInformation(activity);
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        }
        listener.onConsentFormDismissed(null);
    }
}
