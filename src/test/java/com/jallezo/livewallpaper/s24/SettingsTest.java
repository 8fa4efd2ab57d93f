/*
 * Opens the wallpaper's settings activity the way a wallpaper chooser would, by reading
 * WallpaperInfo from the service's metadata. It then checks ad pacing and the saving of the video
 * mode. The ad_show counter in the settings preferences goes up on each opening: from 1 it becomes
 * 2 and an interstitial is held, and from unset it becomes 1 and none is. choose mimics the
 * framework's list dialog so that the activity's change listener runs before the value is stored.
 */
package com.jallezo.livewallpaper.s24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

    /** Opens the settings screen as the wallpaper chooser does, through the wallpaper's metadata. */
    @SuppressWarnings("unchecked")
    private Settings openFromChooser() throws Exception {
        PackageManager packageManager = context.getPackageManager();
        // Takes the first service that answers the wallpaper service action. GET_META_DATA is
        // needed so WallpaperInfo can read the settings activity name, and the next assertion
        // confirms the service is VideoWallpaperService.
        ResolveInfo service = packageManager.queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
        WallpaperInfo info = new WallpaperInfo(context, service);
        assertEquals(VideoWallpaperService.class.getName(), info.getServiceName());
        Class<? extends Settings> settings = (Class<? extends Settings>) Class.forName(info.getSettingsActivity());
        return Robolectric.buildActivity(settings).setup().get();
    }

    /** A choice in the list dialog, as the framework applies it. */
    private static void choose(Settings activity, String value) {
        ListPreference mode = (ListPreference) activity.findPreference("mode");
        // As in the framework, the value is stored only when the listener returns true, so a
        // rejected value leaves mode unchanged. Idling afterwards runs posted work, such as the
        // dialog shown after the ad.
        if (mode.getOnPreferenceChangeListener().onPreferenceChange(mode, value)) {
            mode.setValue(value);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changeAfterInterstitialDismissedIsSavedAndConfirmed() throws Exception {
        // Starting at 1 makes this opening the one that reaches 2, where an interstitial is
        // loaded. commit makes sure the value is written before the activity reads it.
        preferences.edit().putInt("ad_show", 1).commit();
        Settings activity = openFromChooser();
        assertEquals(2, preferences.getInt("ad_show", 0));
        assertNotNull(activity.mInterstitialAd);
        choose(activity, "2");
        assertEquals("2", preferences.getString("mode", null));
        // The held interstitial was shown and cleared by the change. Because show reports the
        // dismissal at once, the confirmation dialog with the option-set message is already
        // showing.
        assertNull(activity.mInterstitialAd);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.option_set_title_label), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void evenOpeningLoadsNoInterstitialAndChangeIsSavedWithoutWait() throws Exception {
        Settings activity = openFromChooser();
        // With no counter stored, this opening stores 1 and loads no ad. So the choice is saved at
        // once and no dialog of any kind appears.
        assertEquals(1, preferences.getInt("ad_show", 0));
        assertNull(activity.mInterstitialAd);
        choose(activity, "3");
        assertEquals("3", preferences.getString("mode", null));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareFromSettingsStartsChooser() throws Exception {
        Settings activity = openFromChooser();
        Preference share = activity.findPreference("share_app");
        // Calls the click listener directly, standing for a tap on the preference. The started
        // intent is then checked with the helper shared with AppLauncherTest.
        share.getOnPreferenceClickListener().onPreferenceClick(share);
        AppLauncherTest.assertShareChooser(shadowOf(activity).getNextStartedActivity());
    }
}
