/*
 * Finds the app widget provider the way a launcher would, by querying receivers for the widget
 * update action. It reads initialLayout from the provider metadata, then checks that a widget
 * built from that layout shows the app name.
 */
package com.jallezo.livewallpaper.s24;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void registeredWidgetShowsItsLayout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager packageManager = context.getPackageManager();
        ActivityInfo receiver = packageManager.queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), PackageManager.GET_META_DATA).get(0).activityInfo;
        assertEquals(Widget.class.getName(), receiver.name);
        XmlResourceParser providerInfo = receiver.loadXmlMetaData(packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips the document start and any other non-tag events to reach the root element, whose
        // attributes hold the provider settings.
        while (providerInfo.next() != XmlPullParser.START_TAG) {
        }
        // Reads the attribute in the android namespace as a resource id, with 0 when it is absent,
        // so a missing attribute fails the next assertion.
        int initialLayout = providerInfo.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        assertEquals(R.layout.widget, initialLayout);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The shadow instantiates Widget and inflates the given layout, so the test can read the
        // view the provider set up.
        int widgetId = shadowOf(appWidgetManager).createWidget(Widget.class, initialLayout);
        TextView view = (TextView) shadowOf(appWidgetManager).getViewFor(widgetId);
        assertEquals(context.getString(R.string.app_name), view.getText().toString());
    }
}
