package com.miretro.iconpack.data;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

// PLACEHOLDER: to be written (issue 3).
public final class WatchCatalogRepository {
    public WatchCatalogRepository(Context context) { }
    public List<JSONObject> cached(String feedUrl, List<JSONObject> bundled) { return bundled; }
    public void refresh(String feedUrl) throws IOException { }
}
