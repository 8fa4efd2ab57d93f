/*
 * Runs as a program rather than as a test. main hands the class to JUnit, which runs start under
 * Robolectric, then prints any failure traces and exits with 0 on success and 1 otherwise. start
 * takes the launch intent from the package manager, so the screen opened is whatever the manifest
 * names for MAIN/LAUNCHER. It then prints that activity's class name, each button label found by
 * walking the view tree, and whether the banner view exists.
 */
package com.jallezo.livewallpaper.s24;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric plays the phone, and its launcher opens the app through the manifest's
 * MAIN/LAUNCHER entry. Prints what the launcher screen holds. Not a test (surefire skips it):
 * mvn -B -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LauncherStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The cast is unchecked; it holds only when the component named in the launch intent is an
        // Activity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        System.out.println("Banner (adView): " + (activity.findViewById(R.id.adView) != null ? "present" : "absent"));
    }

    /**
     * Walks the tree depth-first and prints buttons in layout order. It does not descend into a
     * Button, and other leaf views print nothing.
     */
    private static void print(View view) {
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
