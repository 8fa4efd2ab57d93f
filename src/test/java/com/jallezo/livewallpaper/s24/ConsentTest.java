/*
 * Checks how launching AppLauncher handles consent. An outdated IAB TCF consent string is removed
 * from the default preferences, while fresh or unreadable ones stay. A REQUIRED consent status
 * leads through the form to ad loading, whether set before launch or before the set-wallpaper
 * click. The consent string and the consent status are both kept in the default shared
 * preferences, which is what these tests read and write.
 */
package com.jallezo.livewallpaper.s24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Base64;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.jallezo.utils.UMPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    private final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);

    /** A consent string whose core segment has LastUpdated (bits 42 to 77) daysAgo days back. */
    private static String tcString(long daysAgo) {
        // Turns milliseconds into deciseconds. LastUpdated takes 36 bits, so any value up to 2^36
        // − 1, about 68.7 billion deciseconds, fits.
        long deciseconds = (System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS) / 100;
        byte[] core = new byte[10];
        for (int bit = 42; bit < 78; bit++) {
            // This is the inverse of UMPHelper.lastUpdatedMillis. Bit b of the 80-bit core gets
            // value bit 77 − b and is placed in byte b/8 at position 7 − b%8. For example, bit 42
            // lands in byte 5 as mask 0x20 and carries value bit 35. Ten bytes cover the 78 bits
            // the reader requires.
            core[bit / 8] |= ((deciseconds >> (77 - bit)) & 1) << (7 - bit % 8);
        }
        // The text after the dot is a further segment, which the reader drops by splitting at the
        // first dot.
        return Base64.encodeToString(core, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".YAAAAAAAAAAA";
    }

    private String launchWithConsentString(String tcString) {
        // commit writes the string before the activity is built, so the launch sees it. The method
        // then returns whatever is left under the key.
        preferences.edit().putString(UMPHelper.TC_STRING_KEY, tcString).commit();
        Robolectric.buildActivity(AppLauncher.class).setup();
        return preferences.getString(UMPHelper.TC_STRING_KEY, null);
    }

    @Test
    public void launchRemovesOutdatedConsentStringOnly() {
        // At 400 days the string is past MAX_CONSENT_AGE_DAYS and is removed, while at 1 day it
        // stays. A string base64 rejects is kept, and so is AAAA, which decodes to only 3 bytes
        // (24 bits, fewer than 78).
        assertNull(launchWithConsentString(tcString(400)));
        String fresh = tcString(1);
        assertEquals(fresh, launchWithConsentString(fresh));
        assertEquals("not-base64!", launchWithConsentString("not-base64!"));
        assertEquals("AAAA", launchWithConsentString("AAAA"));
    }

    @Test
    public void launchWhileConsentRequiredShowsFormThenLoadsAds() {
        // Setting REQUIRED before setup makes the launch go through the consent form. The test
        // expects the status to read OBTAINED afterwards and an interstitial to be loaded.
        consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.REQUIRED);
        AppLauncher activity = Robolectric.buildActivity(AppLauncher.class).setup().get();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consentInformation.getConsentStatus());
        assertNotNull(activity.mInterstitialAd);
    }

    @Test
    public void setWallpaperWhileConsentRequiredShowsFormAndLoadsAdsWithoutLaunch() {
        AppLauncher activity = Robolectric.buildActivity(AppLauncher.class).setup().get();
        activity.mInterstitialAd = null;
        // Consent becomes REQUIRED only after launch, with the ad cleared, so the click must show
        // the form. Ads then load, but no chooser opens and the launcher stays open, unlike the
        // offline and waiting paths in AppLauncherTest.
        consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.REQUIRED);
        activity.findViewById(R.id.set_wallpaper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consentInformation.getConsentStatus());
        assertNotNull(activity.mInterstitialAd);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
