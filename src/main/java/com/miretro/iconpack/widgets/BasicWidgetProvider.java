package com.miretro.iconpack.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.SizeF;
import android.widget.RemoteViews;

import com.miretro.iconpack.R;
import com.miretro.iconpack.ViewApiHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The pack's BUILT_IN home-screen widgets, "clock" and "battery", one provider subclass each. */
public class BasicWidgetProvider extends AppWidgetProvider {
    private final String type;

    private BasicWidgetProvider(String type) {
        this.type = type;
    }

    /** The widget's views; on API 31+ one copy per size so launchers can pick by cell size. */
    public static RemoteViews views(Context context, String type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return single(context, type);
        Map<SizeF, RemoteViews> sized = new HashMap<>();
        sized.put(new SizeF(110, 40), single(context, type));
        sized.put(new SizeF(180, 110), single(context, type));
        return ViewApiHelper.createRemoteViews(sized);
    }

    public static Class<?> provider(String type) {
        return "battery".equals(type) ? Battery.class : Clock.class;
    }

    private static RemoteViews single(Context context, String type) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.basic_widget);
        boolean battery = "battery".equals(type);
        views.setTextViewText(R.id.widget_value, battery ? level(context)
                : DateFormat.getTimeFormat(context).format(new Date()));
        views.setTextViewText(R.id.widget_label, battery ? "Battery" : "Clock");
        return views;
    }

    /** The charge from the sticky battery broadcast, "--%" before the system has sent one. */
    private static String level(Context context) {
        Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = status == null ? -1 : status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status == null ? -1 : status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? "--%" : level * 100 / scale + "%";
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        for (int id : ids) manager.updateAppWidget(id, views(context, type));
    }

    public static final class Clock extends BasicWidgetProvider {
        public Clock() {
            super("clock");
        }
    }

    public static final class Battery extends BasicWidgetProvider {
        public Battery() {
            super("battery");
        }
    }
}
