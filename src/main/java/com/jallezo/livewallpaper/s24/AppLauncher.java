/*
 * Runs the launcher screen, whose four buttons start the live-wallpaper preview, store the
 * wallpaper's video mode, open the developer's store page or share the app. Once a consent
 * callback from onCreate or the consent dialog fires, loadAds fetches a banner and an interstitial
 * ad. Tapping the wallpaper button calls startLaunch, which shows the interstitial if it is ready,
 * polls for it once a second behind a spinner, or skips it when offline, when loading failed or
 * when it was already shown. The paths end in openPreviewAndFinish, either directly or through the
 * ad's dismiss and failure callbacks.
 */
package com.jallezo.livewallpaper.s24;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.jallezo.utils.UMPHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.List;

public class AppLauncher extends Activity implements View.OnClickListener {

	/**
	 * Set to a loaded ad in the load callback in loadAds, and cleared when the ad is dismissed,
	 * fails to show or fails to load; startLaunch and timeoutRunnable show it whenever it is
	 * non-null.
	 */
	public InterstitialAd mInterstitialAd;


    /**
     * Stay makes openPreviewAndFinish do nothing; Preview makes it open the wallpaper chooser and
     * finish the activity.
     */
    public enum LaunchMode {
        Stay,
        Preview;
    }

    /**
     * Remembered by startLaunch so that the ad callbacks, which fire later, know which transition
     * to make.
     */
    public LaunchMode launchMode = LaunchMode.Stay;
    public ProgressDialog progressDialog;
    public Handler handler;
    /**
     * Counts the one-second polls in timeoutRunnable and is reset at each startLaunch; with
     * maxWaits of 4 the spinner gives up about four seconds after the tap.
     */
    public int waitCount = 0;
    public int maxWaits = 4;
    /**
     * Set once an interstitial has been handed to show() or has failed to load; after that,
     * startLaunch goes straight to openPreviewAndFinish instead of waiting for an ad.
     */
    public boolean adFinished = false;

    public UMPHelper consentHelper = new UMPHelper();

    /**
     * 全面告広告の表示タイミングに応じて画面遷移を行います。
     *
     * @param launchMode {@link LaunchMode}
     */
    public final void startLaunch(LaunchMode launchMode) {
        // Stored before any branch so that openPreviewAndFinish uses this mode, whether it is
        // called now or from a later callback.
        this.launchMode = launchMode;
        try {
            // No active network, a network that is not yet CONNECTED, or any exception while
            // asking skips the ad and goes straight to the transition.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                // offline
                openPreviewAndFinish();
                return;
            }
        } catch (Exception e) {
            openPreviewAndFinish();
            return;
        }
        if (adFinished) {
            openPreviewAndFinish();
        } else if (mInterstitialAd != null) {
            // adFinished is set right after the hand-off, so a second tap cannot reach show() again.
            // The transition is then left to the callbacks registered in loadAds.
            mInterstitialAd.show(AppLauncher.this);
            adFinished = true;
        } else {
            // No ad yet: show a spinner the user cannot cancel and poll through timeoutRunnable;
            // errors while building the dialog are swallowed, so polling still starts.
            try {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
            } catch (Exception e) {
            }
            // Reset so every tap gets the full maxWaits budget, then the first poll runs one
            // second later on this thread's Handler.
            waitCount = 0;
            handler = new Handler();
            handler.postDelayed(timeoutRunnable, 1000);
        }
    }

    public final void loadAds() {
        // The completion listener is empty, so the loads below are issued without waiting for
        // initialisation to finish.
        MobileAds.initialize(AppLauncher.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The configuration is set before any load, so requests from these devices are marked as
        // test requests.
        List<String> testDeviceIds = Arrays.asList("930FF4780B88415DD014DE406F04BD3F", "ACA01D48BC5F25FC5680D0BC82ABFBB5", "E6731A866F8A1E2A7F9F6DC89DA8026B", "8ECD3DD0AB6A7ED435D03161BC28C6DB");
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        // The same AdRequest drives the banner in R.id.adView and the interstitial load below.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
		InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				// Storing the ad lets a tap or a pending poll show it; the callback set here
				// decides what happens after it closes.
				mInterstitialAd = interstitialAd;
				mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override
						public void onAdDismissedFullScreenContent() {
							// Called when fullscreen content is dismissed.
							// Make sure to set your reference to null so you don't
							// show it a second time.
							mInterstitialAd = null;
                            // The wallpaper transition runs only at this point, so the chooser
                            // opens after the ad is gone.
                            finishFlow(AppLauncher.this);
							Log.d("TAG", "The ad was dismissed.");
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							// Called when fullscreen content failed to show.
							// Make sure to set your reference to null so you don't
							// show it a second time.
							mInterstitialAd = null;
							// A show failure leads to the same transition as a dismissal, so the
							// user is not left on this screen.
							finishFlow(AppLauncher.this);
							Log.d("TAG", "The ad failed to show.");
						}

						@Override
						public void onAdShowedFullScreenContent() {
							// Called when fullscreen content is shown.
							Log.d("TAG", "The ad was shown.");
						}
					});
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// Handle the error
				Log.d("TAG", loadAdError.getMessage());
				mInterstitialAd = null;
                // Ends the ad stage so later taps skip straight to the preview; a poll that is
                // already running still waits out its budget, because it checks only
                // mInterstitialAd.
                adFinished = true;
			}
		});
	}
    /**
     * 広告表示後の処理を行います。
     */
    public static void finishFlow(AppLauncher appLauncher) {
        // Static entry point for the ad callbacks and timeoutRunnable that runs
        // openPreviewAndFinish on the given activity.
        appLauncher.openPreviewAndFinish();
    }

    /**
     * launch mode に応じた画面遷移を行います。
     */
    public final void openPreviewAndFinish() {
        // Only Preview acts; with Stay the activity stays open and nothing is launched.
        switch (launchMode) {
        case Preview:
            try {
                final Intent intent = new Intent();
                // The extra names VideoWallpaperService, so the system chooser opens directly on
                // this app's wallpaper preview.
                ComponentName component = new ComponentName(AppLauncher.this, VideoWallpaperService.class);
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no operation
            }
            // The activity finishes even when no activity handles the chooser intent.
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Polls once a second for the interstitial. Example with maxWaits 4 and no ad: the runs at 1
     * s, 2 s and 3 s raise waitCount to 1, 2 and 3 and repost, and the run at 4 s reaches 4 and
     * falls through to finishFlow.
     */
    public Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (mInterstitialAd != null) {
                // Removes any other pending copy of this runnable before the ad takes over, so no
                // later poll can show it again or start the transition.
                handler.removeCallbacks(timeoutRunnable);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // no operation
                }
                // After the ad is shown, the transition is left to the dismiss and failure
                // callbacks set in loadAds.
                mInterstitialAd.show(AppLauncher.this);
                adFinished = true;
            } else if (++waitCount >= maxWaits) {
                handler.removeCallbacks(timeoutRunnable);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // no operation
                }
                finishFlow(AppLauncher.this);
            } else {
                handler.postDelayed(timeoutRunnable, 1000);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.set_wallpaper:
            // Restores the default four-poll budget before each launch attempt.
            maxWaits = 4;
                // When showConsentDialog returns true, the tap leads only to
                // onConsentDialogDismissed, which loads ads; the launch itself starts only when it
                // returns false.
                if (!consentHelper.showConsentDialog(AppLauncher.this, () -> {
                    onConsentDialogDismissed();
                })) {
                    startLaunch(LaunchMode.Preview);
                }
            break;
        case R.id.wallpaper_setting:
            PopupMenu popup = new PopupMenu(AppLauncher.this, v);
            popup.getMenuInflater().inflate(R.menu.color_option, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Writes to the same "settings" file and "mode" key that VideoEngine listens
                    // to, so a running wallpaper swaps its video on change; any item other than
                    // color2 and color3 stores "1".
                    SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();

                    switch (item.getItemId()) {
                    case R.id.color2:
                        editor.putString("mode", "2");
                        break;
                    case R.id.color3:
                        editor.putString("mode", "3");
                        break;
                    default:
                        editor.putString("mode", "1");
                        break;
                    }
                    // commit writes synchronously, so the toast appears only after the value is
                    // saved.
                    editor.commit();
                    Toast.makeText(AppLauncher.this, R.string.option_set_title_label, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            popup.show();
            break;
        case R.id.app_wasabi:
            try {
                // Opens the developer's store listing in whatever app handles the view intent; if
                // no app handles it, nothing happens.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            break;
        case R.id.share_app:
            try {
                // Shares the app's store link as plain text through a chooser titled with
                // share_app_title_label.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.wallpaper.s24");
                startActivity(Intent.createChooser(intent, getString(R.string.share_app_title_label)));
            } catch (ActivityNotFoundException e) {
                // no operation
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it precedes the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.applauncher);

        // All four buttons route through onClick, which switches on the view id.
        findViewById(R.id.set_wallpaper).setOnClickListener(this);
        findViewById(R.id.wallpaper_setting).setOnClickListener(this);
        findViewById(R.id.app_wasabi).setOnClickListener(this);
        findViewById(R.id.share_app).setOnClickListener(this);

        // Outdated consent data is removed before the check, and the ad loads start from the
        // consent callbacks rather than from here.
        consentHelper.deleteConsentStringIfOutdated(AppLauncher.this);
        consentHelper.checkConsent(AppLauncher.this, () -> {
            onConsentChecked();
        });
    }

    /**
     * Both consent callbacks end in loadAds; neither of them starts a launch.
     */
    public final void onConsentDialogDismissed() {
        loadAds();
    }

    public final void onConsentChecked() {
        loadAds();
    }
}
