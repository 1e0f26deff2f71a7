package com.miretro.iconpack.data;

import org.json.JSONObject;

// PLACEHOLDER: to be written (issue 3).
public final class WallpaperRepository {
    public static JSONObject normalize(JSONObject item) { return item; }
}
