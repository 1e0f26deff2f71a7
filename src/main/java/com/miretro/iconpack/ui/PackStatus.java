/*
 * Shows one muted status line: an icon count when present, the app version marked Preview, and the
 * pack's lastUpdate text when it is non-empty.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.widget.TextView;

import com.miretro.iconpack.BuildConfig;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PackStatus extends TextView {

    public PackStatus(Context context, PackTheme theme, JSONObject pack) {
        super(context);
        List<String> parts = new ArrayList<>();
        // JSON null, missing or negative counts are left out. For iconCount 250 the line starts
        // "250 icons   /   v" followed by the version name.
        if (!pack.isNull("iconCount") && pack.optInt("iconCount", -1) >= 0) {
            parts.add(NumberFormat.getIntegerInstance().format(pack.optInt("iconCount")) + " icons");
        }
        parts.add("v" + BuildConfig.VERSION_NAME + " · Preview");
        if (!pack.isNull("lastUpdate") && !pack.optString("lastUpdate").isEmpty()) {
            parts.add("Updated " + pack.optString("lastUpdate"));
        }
        setText(String.join("   /   ", parts));
        setTextSize(11);
        setTextColor(theme.color("muted"));
        setTypeface(theme.font(false));
        setIncludeFontPadding(false);
    }
}
