/*
 * Shows the wallpaper preference screen, which is stored in the same "settings" file the wallpaper
 * engine reads, plus a share entry. After the consent check in onCreate, showAdIfDue loads a
 * banner and, on every second opening, an interstitial. Any preference change then calls
 * startExit, which shows the interstitial if it is loaded, polls for it once a second behind a
 * spinner, or skips it. ExitMode.Exit makes the flow finish the activity once the ad stage is
 * over, while Stay, the mode the change listener uses, keeps the screen open. A dismissed
 * interstitial is followed by a confirmation dialog.
 */
package com.jallezo.livewallpaper.s24;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Window;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Settings extends PreferenceActivity {

	/**
	 * Non-null only between a successful load and the ad's dismissal or show failure; startExit
	 * and timeoutRunnable show it whenever it is set.
	 */
	public InterstitialAd mInterstitialAd;


    /**
     * Exit makes exitIfNeeded finish the activity; Stay makes it a no-op.
     */
    public enum ExitMode {
        Stay,
        Exit;
    }

    public ExitMode exitMode = ExitMode.Stay;
    public ProgressDialog progressDialog;
    public Handler handler;
    /**
     * Poll counter and its limit for timeoutRunnable; with maxWaits 4 the wait ends about four
     * seconds after startExit.
     */
    public int waitCount = 0;
    public int maxWaits = 4;
    /**
     * True once an interstitial was shown, failed to load, or was not due on this opening;
     * startExit then skips straight to exitIfNeeded.
     */
    public boolean adFinished = false;

    /**
     * Attached to every leaf preference in onCreate; returning true lets the new value be saved,
     * so the change is kept whatever the ad flow does.
     */
    public Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Uses Stay, so the screen stays open after any ad; the first change with a loaded ad
            // shows it, and later changes find adFinished set.
            startExit(ExitMode.Stay);
            return true;
        }
    };

    /**
     * 全面告広告の表示タイミングに応じて画面遷移を行います。
     *
     * @param exitMode {@link ExitMode}
     */
    public final void startExit(ExitMode exitMode) {
        this.exitMode = exitMode;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Offline, or an error while checking: skip the ad and apply the exit mode at once.
            if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                // offline
                exitIfNeeded();
                return;
            }
        } catch (Exception e) {
            exitIfNeeded();
            return;
        }
        if (adFinished) {
            exitIfNeeded();
        } else if (mInterstitialAd != null) {
            mInterstitialAd.show(Settings.this);
            adFinished = true;
        } else {
            // No ad yet: a non-cancelable spinner covers the wait and timeoutRunnable polls;
            // failures while building the dialog are ignored, so polling still starts.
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
            // Each call resets the budget and schedules the first poll one second later.
            waitCount = 0;
            handler = new Handler();
            handler.postDelayed(timeoutRunnable, 1000);
        }
    }

    /**
     * With maxWaits 4 and no ad, the runs at 1, 2 and 3 s raise waitCount to 3 and repost, and the
     * run at 4 s reaches 4 and calls exitIfNeeded. If the ad arrives first, it is shown and the
     * follow-up is left to its callbacks.
     */
    public Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (mInterstitialAd != null) {
                // Removing pending copies keeps a stray poll from showing the ad twice.
                handler.removeCallbacks(timeoutRunnable);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                mInterstitialAd.show(Settings.this);
                adFinished = true;
            } else if (++waitCount >= maxWaits) {
                handler.removeCallbacks(timeoutRunnable);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                exitIfNeeded();
            } else {
                handler.postDelayed(timeoutRunnable, 1000);
            }
        }
    };

    /**
     * exit mode に応じた画面遷移を行います。
     */
    public final void exitIfNeeded() {
        switch (exitMode) {
        case Exit:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Flattens the preference tree depth-first into list: categories and screens are walked but
     * not added, and every other preference is appended. Example: a screen holding a category with
     * A and B, followed by C, yields [A, B, C]. The same list is filled and returned, so callers
     * pass an empty one.
     */
    public final ArrayList<Preference> collectPreferences(Preference target, ArrayList<Preference> list) {
        if (target instanceof PreferenceCategory || target instanceof PreferenceScreen) {
            PreferenceGroup preferenceGroup = (PreferenceGroup) target;
            final int iLoopMax = preferenceGroup.getPreferenceCount();
            for (int iLoop = 0; iLoop < iLoopMax; iLoop++) {
                collectPreferences(preferenceGroup.getPreference(iLoop), list);
            }
        } else {
            list.add(target);
        }
        return list;
    }

    public final void showAdIfDue() {
        // ad_show counts screen openings across launches; its parity decides whether an
        // interstitial is loaded.
        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        int show = preferences.getInt("ad_show", 0);
        // The empty completion listener means the loads below do not wait for initialisation.
        MobileAds.initialize(Settings.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        List<String> testDeviceIds = Arrays.asList("930FF4780B88415DD014DE406F04BD3F", "ACA01D48BC5F25FC5680D0BC82ABFBB5", "E6731A866F8A1E2A7F9F6DC89DA8026B", "8ECD3DD0AB6A7ED435D03161BC28C6DB");
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Odd counts load an interstitial and even counts skip it. Example: a stored 0 becomes 1
        // and sets adFinished with no load; on the next opening 1 becomes 2 and an interstitial is
        // requested. The counter is advanced before the load, so a failed load still uses up that
        // turn.
        if (show % 2 == 1) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("ad_show", show + 1);
            editor.apply();
			InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(InterstitialAd interstitialAd) {
					mInterstitialAd = interstitialAd;
					mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when fullscreen content is dismissed.
								// Make sure to set your reference to null so you don't
								// show it a second time.
								mInterstitialAd = null;
                                // Applies the exit mode first, then shows a confirmation dialog;
                                // with Stay the dialog appears over the still-open screen.
                                exitIfNeeded();
                                showOptionDialog();
								Log.d("TAG", "The ad was dismissed.");
							}

						    @Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when fullscreen content failed to show.
								// Make sure to set your reference to null so you don't
								// show it a second time.
								mInterstitialAd = null;
								exitIfNeeded();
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
                    // A failed load ends the ad stage, so later preference changes do not wait for
                    // an ad.
                    adFinished = true;
				}
			});
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("ad_show", show + 1);
            editor.apply();
            adFinished = true;
        }
    }

    /**
     * Called from the consent callback in onCreate; it adds nothing to showAdIfDue.
     */
    public final void showAdOnOpen() {
        showAdIfDue();
    }

    /**
     * An alert with only an OK button that shows option_set_title_label; OK has no listener, so
     * pressing it just closes the dialog.
     */
    public final void showOptionDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.option_set_title_label)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content is set, so it runs before the
        // preferences and layout are added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Points the preference screen at the "settings" file, so these preferences share storage
        // with the launcher's mode menu and the wallpaper engine.
        getPreferenceManager().setSharedPreferencesName("settings");
        addPreferencesFromResource(R.xml.settings);
        setContentView(R.layout.preference);
        // The share entry opens a text chooser with the store link instead of storing a value.
        findPreference("share_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.wallpaper.s24");
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.share_app_title_label)));
                } catch (ActivityNotFoundException e) {
                    // no operation
                }
                return true;
            }
        });
        // Every leaf under the root "settings" preference gets the change listener, so any edit
        // calls startExit.
        for (Preference preference : collectPreferences(findPreference("settings"), new ArrayList<Preference>())) {
            preference.setOnPreferenceChangeListener(onPreferenceChangeListener);
        }
        // A fresh helper runs the consent check, and the ad load happens only in its callback.
        new UMPHelper().checkConsent(Settings.this, () -> {
            showAdOnOpen();
        });
    }
}
