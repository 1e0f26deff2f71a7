package com.miretro.iconpack.widgets;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

// PLACEHOLDER: to be written (issue 4), with BasicWidgetProvider$Clock and $Battery.
public class BasicWidgetProvider extends AppWidgetProvider {
    public static RemoteViews views(Context context, String type) { return null; }
    public static Class<?> provider(String type) { return null; }
}
