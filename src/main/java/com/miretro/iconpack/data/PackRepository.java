/*
 * Reads a pack description JSON once at construction and serves its sections to screens. items
 * picks one array per Destination, filter narrows those rows by search text and category, and
 * caption and title format a single row. The parsed pack object is public and shared by all
 * callers, while icon coverage loads lazily on first use and is then reused.
 */
package com.miretro.iconpack.data;

import android.content.Context;

import com.miretro.iconpack.Destination;
import com.miretro.iconpack.ui.PackTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PackRepository {

    /**
     * Integration state wins over status: a row with integrationState BUILT_IN and type "clock"
     * yields "clock · Functional". Otherwise status and description are joined with " · ", and
     * either one alone is returned when the other is empty; description falls back to type.
     */
    public static String caption(JSONObject item) {
        if ("BUILT_IN".equals(item.optString("integrationState"))) {
            return item.optString("type") + " · Functional";
        }
        if ("WEATHER_UNCONFIGURED".equals(item.optString("integrationState"))) {
            return "weather · Preview only";
        }
        String status = item.optString("status");
        String description = item.optString("description", item.optString("type"));
        if (status.isEmpty()) return description;
        if (description.isEmpty()) return status;
        return status + " · " + description;
    }

    public static List<JSONObject> filter(List<JSONObject> items, String query, String category) {
        // A blank query gives an empty needle, which every searchable string contains, so only the
        // category test can then drop rows.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject item : items) {
            // An empty category turns category filtering off.
            if (!category.isEmpty() && !category.equals(item.optString("category"))) {
                continue;
            }
            String searchable = title(item) + " " + item.optString("description") + " " + item.optString("category");
            if (searchable.toLowerCase(Locale.ROOT).contains(needle)) {
                rows.add(item);
            }
        }
        return rows;
    }

    public static String title(JSONObject item) {
        // Prefers label and falls back to title, so rows may use either key.
        return item.optString("label", item.optString("title"));
    }

    public final JSONObject pack;
    private final Context context;
    private IconCoverage coverage;

    public PackRepository(Context context) {
        this.context = context.getApplicationContext();
        this.pack = PackTheme.read(context, "pack/pack.json");
    }

    /**
     * Synchronized so that concurrent first calls load the coverage only once.
     */
    public synchronized IconCoverage coverage() {
        if (coverage == null) {
            coverage = IconCoverage.load(context);
        }
        return coverage;
    }

    public JSONArray cues(Destination page) {
        // The Apply page previews the pack's own application icon instead of a panel entry.
        if (page == Destination.APPLY) return identity();
        JSONObject panels = pack.optJSONObject("panelPreviews");
        // Keys must match Destination constant names exactly; the result is null when either level
        // is absent.
        return panels == null ? null : panels.optJSONArray(page.name());
    }

    public JSONObject find(Destination page, String id) {
        for (JSONObject item : items(page)) {
            if (id.equals(item.optString("id"))) return item;
        }
        return null;
    }

    public boolean hasVerifiedMappings() {
        // Only the key's presence counts, so an empty array still returns true.
        return pack.optJSONArray("componentMappings") != null;
    }

    public JSONArray identity() {
        return new JSONArray().put(pack.optString("applicationIconImage"));
    }

    public List<JSONObject> items(Destination page) {
        String key;
        switch (page) {
            case ICONS: key = "iconCatalog"; break;
            case WALLPAPERS: key = "wallpapers"; break;
            case WIDGETS: key = "widgets"; break;
            case WATCH_FACES: key = "watchFaces"; break;
            case ICON_PACKS: key = "iconPacks"; break;
            // Every destination not listed above, APPLY included, reads the updates array.
            default: key = "updates"; break;
        }
        List<JSONObject> rows = new ArrayList<>();
        JSONArray source = pack.optJSONArray(key);
        if (source != null) for (int i = 0; i < source.length(); i++) {
            JSONObject item = source.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (item != null) rows.add(item);
        }
        if (page == Destination.WATCH_FACES) {
            return new WatchCatalogRepository(context).cached(
                    pack.optString("watchFaceFeedUrl"), rows);
        }
        return rows;
    }

    public boolean mapsComponent(String component) {
        return coverage().covers(component);
    }

    public String name() {
        return pack.optString("displayName");
    }

    public String publisher() {
        return pack.optString("publisher");
    }
}
