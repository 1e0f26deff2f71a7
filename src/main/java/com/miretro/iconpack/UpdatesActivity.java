/*
 * Shows up to three release notes from the pack's updates list as cards under a header with the
 * installed version name and code, or an empty notice when the list is empty. Each card is built
 * from the entry's fields: heading, optional summary, category counts, one bullet per fix and an
 * image cue.
 */
package com.miretro.iconpack;

import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UpdatesActivity extends ScreenActivity {
    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        shell("What's New", repository.name());
        LinearLayout body = scrolling();
        ui.add(body, ui.eyebrow("INSTALLED · " + BuildConfig.VERSION_NAME + " / BUILD " + BuildConfig.VERSION_CODE), 0);
        List<JSONObject> entries = repository.items(Destination.UPDATES);
        if (entries.isEmpty()) {
            ui.add(body, ui.empty("No release notes yet",
                    "Update details for this pack will appear here when available.",
                    ui.cue(repository.cues(Destination.UPDATES), 60, 60)), 12);
            return;
        }
        // Only the first three entries appear, in the order repository.items returns them.
        for (JSONObject entry : entries.subList(0, Math.min(3, entries.size()))) {
            LinearLayout card = ui.panel(false);
            // Version 2.1 with build 40 gives "2.1 · Build 40", with the date appended when
            // non-empty; without a version the heading starts with "Update".
            String heading = entry.optString("version", "Update");
            if (entry.has("build")) heading += " · Build " + entry.optString("build");
            if (!entry.optString("date").isEmpty()) heading += " · " + entry.optString("date");
            ui.add(card, ui.eyebrow(heading), 0);
            if (!entry.optString("summary").isEmpty()) {
                ui.add(card, ui.text(entry.optString("summary"), 18, true), 8);
            }
            String[] fields = {"newIcons", "updatedIcons", "wallpapers", "widgets"};
            String[] labels = {"new icons", "updated icons", "wallpapers", "widgets"};
            ArrayList<String> counts = new ArrayList<>();
            for (int i = 0; i < fields.length; i++) {
                // A count is listed only when optInt reads the key as zero or more; missing, null,
                // negative or non-numeric values are skipped, so newIcons 12 and widgets -1 yield
                // "12 new icons".
                if (!entry.isNull(fields[i]) && entry.optInt(fields[i], -1) >= 0) {
                    counts.add(entry.optInt(fields[i]) + " " + labels[i]);
                }
            }
            if (!counts.isEmpty()) ui.add(card, ui.muted(String.join(" · ", counts), 12), 8);
            JSONArray fixes = entry.optJSONArray("fixes");
            if (fixes != null) {
                for (int i = 0; i < fixes.length(); i++) {
                    ui.add(card, ui.muted("• " + fixes.optString(i), 12), 6);
                }
            }
            JSONArray images = entry.optJSONArray("images");
            // Falls back to the pack's update cues when the entry has no images array or it is
            // empty.
            card.addView(ui.cue(images != null && images.length() > 0
                    ? images : repository.cues(Destination.UPDATES), 144, 54));
            ui.add(body, card, 12);
        }
    }
}
