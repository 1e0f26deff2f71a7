/*
 * Starts the app's screens and opens links in other apps. open maps a Destination to an activity
 * class and passes the constant's name, which ScreenActivity.destination reads back. safeUrl
 * checks a link's shape, and external opens a link without crashing when no app handles it.
 */
package com.miretro.iconpack;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Starts screens and outside links. */
public final class Navigator {

    private Navigator() {
    }

    /** Starts the destination's screen, passing its name as the "destination" extra. */
    public static void open(Activity activity, Destination destination) {
        Class<?> screen;
        switch (destination) {
            case APPLY: screen = ApplyActivity.class; break;
            case REQUEST: screen = RequestsActivity.class; break;
            case UPDATES: screen = UpdatesActivity.class; break;
            case ABOUT: screen = AboutActivity.class; break;
            // The five collections share one screen.
            default: screen = CollectionActivity.class; break;
        }
        // The extra is name() and not title, because the receiving screen parses it with
        // Destination.valueOf, which accepts only constant names.
        activity.startActivity(new Intent(activity, screen).putExtra("destination", destination.name()));
    }

    /** True only for an http or https URL with a host. */
    public static boolean safeUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Scheme matching ignores case, so "HTTPS" passes. A file or content URI fails on its
        // scheme, and an https string with no host fails on the host check.
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }

    /** Opens the URL with ACTION_VIEW; false when no app takes it. */
    public static boolean external(Activity activity, String url) {
        try {
            // external does not call safeUrl itself, so any string that parses as a URI is handed
            // to the system.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException missing) {
            return false;
        }
    }
}
