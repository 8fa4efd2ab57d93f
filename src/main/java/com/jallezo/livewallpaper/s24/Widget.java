/*
 * An app widget provider that adds nothing to the framework's default behaviour.
 */
package com.jallezo.livewallpaper.s24;

import android.appwidget.AppWidgetProvider;

public class Widget extends AppWidgetProvider {
}
