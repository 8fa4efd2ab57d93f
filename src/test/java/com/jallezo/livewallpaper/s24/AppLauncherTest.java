/*
 * Drives the launcher activity under Robolectric. Each test builds it with setup, clicks a view,
 * drains the main looper and checks three things: the next started intent, the held
 * mInterstitialAd field and whether the activity is finishing. The click helper bundles those
 * steps. assertChooserOpenedAndFinished holds the result every set-wallpaper path must reach.
 * InterstitialAd.load posts its onAdLoaded call to the main looper, so an interstitial only
 * appears once that looper has been idled.
 */
package com.jallezo.livewallpaper.s24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {

    /**
     * Each test method runs on a new instance, so every test gets a fresh activity. setup takes it
     * through create, start and resume, and the tests expect an interstitial to be held already
     * when they begin.
     */
    private final AppLauncher activity = Robolectric.buildActivity(AppLauncher.class).setup().get();

    /**
     * Idling the main looper after the click lets posted work run before anything is checked, such
     * as a load callback, a dialog or a delayed retry. getNextStartedActivity returns null when
     * nothing was started and removes what it returns, so a later call sees only newer intents.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertChooserOpenedAndFinished(Intent started) {
        // The chooser must preselect this app's VideoWallpaperService, and the launcher must be
        // finishing. A null intent fails here with a NullPointerException rather than an assertion
        // message.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
        assertEquals(new ComponentName(activity, VideoWallpaperService.class),
                started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherShowsButtonsAndBannerAndLoadsAds() {
        // These checks compare against English labels, so they depend on the default locale's
        // strings.
        assertEquals("Set wallpaper", ((Button) activity.findViewById(R.id.set_wallpaper)).getText().toString());
        assertEquals("Choose video", ((Button) activity.findViewById(R.id.wallpaper_setting)).getText().toString());
        assertNotNull(activity.findViewById(R.id.adView));
        assertNotNull(activity.mInterstitialAd);
    }

    @Test
    public void setWallpaperShowsHeldInterstitialThenOpensChooser() {
        // The interstitial held since setup is shown and cleared. The chooser opens within the
        // same idle pass, because show reports the ad shown and then dismissed at once.
        Intent started = click(R.id.set_wallpaper);
        assertNull(activity.mInterstitialAd);
        assertChooserOpenedAndFinished(started);
    }

    @Test
    public void setWallpaperOfflineOpensChooserAtOnce() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the test expects the click to skip the ad: the held interstitial
        // stays set and the chooser opens at once.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        Intent started = click(R.id.set_wallpaper);
        assertNotNull(activity.mInterstitialAd);
        assertChooserOpenedAndFinished(started);
    }

    @Test
    public void setWallpaperWithoutInterstitialPollsThenGivesUp() {
        // Clearing the field stands for an ad that has not arrived yet. The click starts nothing
        // and shows a progress dialog instead. After three seconds nothing has started; one more
        // second dismisses the spinner and opens the chooser. So the wait gives up after more than
        // three seconds and at most four.
        activity.mInterstitialAd = null;
        assertNull(click(R.id.set_wallpaper));
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(spinner.isShowing());
        assertChooserOpenedAndFinished(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pollShowsInterstitialThatArrivesWhileWaiting() {
        activity.mInterstitialAd = null;
        click(R.id.set_wallpaper);
        // Calling loadAds after the click makes the interstitial arrive while the spinner waits.
        // The one-second idle runs the posted load callback and the next check, which shows the
        // ad, sets adFinished and opens the chooser.
        activity.loadAds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.adFinished);
        assertNull(activity.mInterstitialAd);
        assertChooserOpenedAndFinished(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pickVideoStoresModeAndShowsToast() {
        click(R.id.wallpaper_setting);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the color3 item, standing for a tap on that
        // entry. The choice must land in the private settings preferences under mode as the string
        // 3, the key the wallpaper service tests also write.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.color3));
        assertEquals("3", activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("mode", null));
        assertEquals(activity.getString(R.string.option_set_title_label), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void developerPageAndShareStartTheirIntents() {
        // The developer page opens as a view intent on a fixed store address. The share button is
        // checked with the same helper that SettingsTest uses.
        Intent page = click(R.id.app_wasabi);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=0000000000000000000", page.getDataString());
        assertShareChooser(click(R.id.share_app));
    }

    /**
     * Static and package-visible so SettingsTest can reuse it. The share must be wrapped in a
     * chooser whose inner send intent carries plain text beginning with the app's store details
     * address.
     */
    static void assertShareChooser(Intent started) {
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));
    }
}
