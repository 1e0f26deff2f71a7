/*
 * Static wrappers around three platform calls: building a RemoteViews from a size-keyed map, and
 * setting a ThemedActionButton's ambient and spot outline shadow colours, each passing its
 * arguments straight through.
 */
package com.miretro.iconpack;

import android.util.SizeF;
import android.widget.RemoteViews;

import com.miretro.iconpack.ui.ThemedActionButton;

import java.util.Map;

public final class ViewApiHelper {
    public static RemoteViews createRemoteViews(Map<SizeF, RemoteViews> sizedViews) {
        return new RemoteViews(sizedViews);
    }

    public static void setAmbientShadowColor(ThemedActionButton button, int color) {
        button.setOutlineAmbientShadowColor(color);
    }

    public static void setSpotShadowColor(ThemedActionButton button, int color) {
        button.setOutlineSpotShadowColor(color);
    }
}
