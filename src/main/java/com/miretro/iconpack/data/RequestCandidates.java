/*
 * Lists the launchable activities of other installed apps that IconCoverage does not map, as JSON
 * rows sorted by label, and filters those rows by a typed query. A row's id is its flattened
 * component, which is the key RequestDraft selects and remembers by and a form IconCoverage.covers
 * accepts.
 */
package com.miretro.iconpack.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** Installed launcher entries of other apps that the pack has no icon for. */
public final class RequestCandidates {

    /** Each entry is {id, label, packageName, component}, id being the flattened component. */
    public static List<JSONObject> installed(Context context, IconCoverage coverage) {
        PackageManager manager = context.getPackageManager();
        List<JSONObject> rows = new ArrayList<>();
        for (ResolveInfo info : manager.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            ActivityInfo activity = info.activityInfo;
            // flattenToString always gives the long form, which is the form IconCoverage stores
            // its names in.
            String component = new ComponentName(activity.packageName, activity.name).flattenToString();
            // This app's own entries are skipped, and so is any component the pack already maps.
            if (activity.packageName.equals(context.getPackageName()) || coverage.covers(component)) {
                continue;
            }
            try {
                rows.add(new JSONObject().put("id", component).put("label", String.valueOf(info.loadLabel(manager)))
                        .put("packageName", activity.packageName).put("component", component));
            } catch (JSONException impossible) {
                // put fails only for a null key or a non-finite number.
            }
        }
        // The sort ignores case, so Zoom, browser and Camera come out as browser, Camera, Zoom.
        Collections.sort(rows, (a, b) -> a.optString("label").compareToIgnoreCase(b.optString("label")));
        return rows;
    }

    /** Case-insensitive match on label or package name; a blank query keeps every entry. */
    public static List<JSONObject> filter(List<JSONObject> items, String query) {
        // A blank query trims to "", which every string contains, so every entry is kept.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject item : items) {
            if (item.optString("label").toLowerCase(Locale.ROOT).contains(needle)
                    || item.optString("packageName").toLowerCase(Locale.ROOT).contains(needle)) {
                rows.add(item);
            }
        }
        return rows;
    }
}
