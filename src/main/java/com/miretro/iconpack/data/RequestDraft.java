/*
 * Holds the icon-request selection in memory as a map keyed by id, and writes it to the "selected"
 * preference as a JSON array after every change, so it survives leaving the screen. The
 * constructor reads that array back; toggle, selectAll, retainEligible and clear change the map
 * and then save. markRequested adds the selected ids to the separate "requested" string set, which
 * wasRequested reads, and then empties the selection.
 */
package com.miretro.iconpack.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The apps selected for an icon request and the ids already requested, in SharedPreferences. */
public final class RequestDraft {
    private final SharedPreferences preferences;
    /** Selected items by id, in the order they were selected. */
    private final Map<String, JSONObject> selected = new LinkedHashMap<>();

    public RequestDraft(Context context) {
        preferences = context.getSharedPreferences("request_draft", Context.MODE_PRIVATE);
        try {
            // The "[]" default means the first use starts with nothing selected.
            JSONArray stored = new JSONArray(preferences.getString("selected", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject item = stored.getJSONObject(i);
                // getJSONObject and getString throw on a malformed entry, and the catch then
                // empties the whole draft instead of keeping part of it.
                selected.put(item.getString("id"), item);
            }
        } catch (JSONException unreadable) {
            selected.clear();  // An unreadable draft starts empty.
        }
    }

    public void toggle(JSONObject item) {
        String id = item.optString("id");
        // remove returns the previous value, or null when the id was absent, so one call either
        // unselects the item or selects it.
        if (selected.remove(id) == null) selected.put(id, item);
        save();
    }

    public void selectAll(List<JSONObject> items) {
        // put on an id that is already selected replaces the object but keeps its original place,
        // because LinkedHashMap keeps insertion order when a key is re-inserted.
        for (JSONObject item : items) selected.put(item.optString("id"), item);
        save();
    }

    public boolean contains(String id) {
        return selected.containsKey(id);
    }

    public boolean wasRequested(String id) {
        return preferences.getStringSet("requested", new HashSet<>()).contains(id);
    }

    /** Drops selected entries whose id is not in eligible. */
    public void retainEligible(List<JSONObject> eligible) {
        Set<String> ids = new HashSet<>();
        for (JSONObject item : eligible) ids.add(item.optString("id"));
        // retainAll returns true only when it dropped something, so preferences are written only
        // when the selection changed. For example, selected a, b, c with eligible b, c, d leaves
        // b, c.
        if (selected.keySet().retainAll(ids)) save();
    }

    public int size() {
        return selected.size();
    }

    public List<JSONObject> items() {
        // The list is a new one, so callers can reorder or trim it without changing the draft; the
        // JSONObjects themselves are shared.
        return new ArrayList<>(selected.values());
    }

    /** The request body: the pack, then each app's label, package and component. */
    public String text(String packName) {
        StringBuilder text = new StringBuilder("Icon request for ").append(packName).append("\n");
        for (JSONObject item : selected.values()) {
            text.append("\n").append(item.optString("label"))
                    .append("\nPackage: ").append(item.optString("packageName"))
                    .append("\nComponent: ").append(item.optString("component")).append("\n");
        }
        return text.toString();
    }

    /** Adds the selected ids to the requested ones (a copy: the stored set must not change). */
    public void markRequested() {
        Set<String> requested = new HashSet<>(preferences.getStringSet("requested", new HashSet<>()));
        requested.addAll(selected.keySet());
        // apply writes to disk in the background, but it updates the in-memory preferences at
        // once, so wasRequested sees the new ids immediately.
        preferences.edit().putStringSet("requested", requested).apply();
        clear();
    }

    public void clear() {
        selected.clear();
        save();
    }

    private void save() {
        // Whole objects are stored, not just ids, so the constructor can restore each item's
        // label, package and component.
        preferences.edit().putString("selected", new JSONArray(selected.values()).toString()).apply();
    }
}
