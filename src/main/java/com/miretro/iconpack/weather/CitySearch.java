/*
 * Turns a city name into Address results through the platform Geocoder and formats addresses for
 * display. search wraps the caller's callback in a once-only gate that posts to the main thread.
 * It then races a 12-second timeout against the asynchronous API on Android 13+ or a blocking
 * lookup on a shared pool. Whichever reports first is delivered; the rest are dropped.
 */
package com.miretro.iconpack.weather;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CitySearch {

    public interface Callback {
        /**
         * warning is empty on success, even if addresses is empty; otherwise it holds a
         * user-facing message and addresses is empty.
         */
        void done(List<Address> addresses, String warning);
    }

    /**
     * Shared by all older-platform searches, so at most two blocking lookups run at once and later
     * ones queue.
     */
    private static final ExecutorService LEGACY = Executors.newFixedThreadPool(2);

    public static String label(Address address) {
        // The linked set drops repeats but keeps order, so a name equal to its admin area is
        // listed once.
        LinkedHashSet<String> parts = new LinkedHashSet<>();
        for (String value : new String[]{
                name(address), address.getAdminArea(), address.getCountryName()}) {
            if (value != null && !value.isEmpty()) parts.add(value);
        }
        return TextUtils.join(", ", parts);
    }

    public static String name(Address address) {
        // Falls back from locality to sub-admin area to admin area, and returns an empty string
        // instead of null.
        String value = address.getLocality();
        if (value == null) value = address.getSubAdminArea();
        if (value == null) value = address.getAdminArea();
        return value == null ? "" : value;
    }

    /** Looks up cities by name; delivers exactly one result on the main thread, or a timeout message after 12 seconds. */
    public static void search(Context context, String query, Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        AtomicBoolean delivered = new AtomicBoolean();
        Callback once = (addresses, warning) -> {
            // compareAndSet lets only the first of success, error or timeout through.
            if (delivered.compareAndSet(false, true)) {
                main.post(() -> callback.done(addresses, warning));
            }
        };
        if (!Geocoder.isPresent()) {
            once.done(Collections.emptyList(), "City search service unavailable on this device. Retry later.");
            return;
        }
        // The timeout is never cancelled; after a real result it still fires, but the gate
        // discards it.
        main.postDelayed(() -> once.done(Collections.emptyList(),
                "City search timed out. Please retry."), 12000);
        Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                // Asks for at most 8 matches.
                geocoder.getFromLocationName(query, 8, new Geocoder.GeocodeListener() {
                    @Override public void onGeocode(List<Address> addresses) {
                        once.done(addresses, "");
                    }
                    @Override public void onError(String error) {
                        once.done(Collections.emptyList(), "City search unavailable. Please retry.");
                    }
                });
            } catch (Exception ignored) {
                once.done(Collections.emptyList(), "City search unavailable. Please retry.");
            }
        } else {
            LEGACY.execute(() -> {
                try {
                    List<Address> addresses = geocoder.getFromLocationName(query, 8);
                    // A null list from the older API becomes an empty one.
                    once.done(addresses == null ? Collections.emptyList() : addresses, "");
                } catch (Exception ignored) {
                    once.done(Collections.emptyList(), "City search unavailable. Please retry.");
                }
            });
        }
    }
}
