/*
 * Prepares wallpaper entries for display: normalize rejects an entry whose imageUrl fails
 * Navigator.safeUrl, and otherwise copies only the listed fields into a new object.
 */
package com.miretro.iconpack.data;

import com.miretro.iconpack.Navigator;

import org.json.JSONException;
import org.json.JSONObject;

/** Wallpaper entries as the detail screen reads them. */
public final class WallpaperRepository {

    private WallpaperRepository() {
    }

    /**
     * A copy holding only the fields the detail screen reads (absent ones stay absent), or null
     * when imageUrl is not an http or https URL with a host.
     */
    public static JSONObject normalize(JSONObject item) {
        if (!Navigator.safeUrl(item.optString("imageUrl"))) return null;
        try {
            // This constructor copies only the listed names that are present, so missing fields
            // stay missing and any fields not listed are dropped.
            return new JSONObject(item, new String[] {"id", "title", "imageUrl", "author",
                    "updatedAt", "category", "description"});
        } catch (JSONException unreachable) {
            return null;
        }
    }
}
