/*
 * Shows one collection, chosen by the "destination" extra, with ICONS used when the extra is
 * missing or unknown. load fills items from the repository, choices rebuilds the category strip
 * and show redraws the list. The search watcher, a category tap and the watch-face refresh all
 * lead back to these methods, so items, category and the search text are the state that every
 * redraw reads. Order matters in onCreate: shell must run before anything is added to host, and
 * search, categories and list must exist before load calls show.
 */
package com.miretro.iconpack;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.data.WallpaperRepository;
import com.miretro.iconpack.data.WatchCatalogRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One of the five collections: a search box, category choices and one row per matching item,
 * each opening DetailActivity.
 */
public final class CollectionActivity extends ScreenActivity {
    /**
     * items holds the rows after normalisation; show filters a new list from it and leaves items
     * unchanged, so searching never changes which categories the strip offers.
     */
    private Destination destination; private List<JSONObject> items;
    private EditText search; private LinearLayout categories, list;
    /** The chosen category; "" stands for ALL. */
    private String category = "";

    @Override protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        destination = destination(Destination.ICONS);
        shell(destination.title, repository.name());
        search = ui.search("Search " + destination.title);
        search.setTag("collection_search");
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Only afterTextChanged does any work, and it redraws the whole list from items on
            // every edit; TextWatcher requires the other two callbacks.
            @Override public void afterTextChanged(Editable s) { show(); }
        });
        ui.add(host, search, 0);
        HorizontalScrollView strip = new HorizontalScrollView(this);
        categories = ui.row();
        strip.addView(categories);
        ui.add(host, strip, 8);
        list = scrolling();
        load();
        // The feed refresh runs once per visit; a failure keeps the bundled and cached faces.
        String feed = repository.pack.optString("watchFaceFeedUrl");
        // The refresh runs only for watch faces whose pack sets a non-empty feed URL. It runs on
        // its own thread because Android does not allow network I/O on the main thread.
        if (destination == Destination.WATCH_FACES && !feed.isEmpty()) new Thread(() -> {
            try {
                new WatchCatalogRepository(this).refresh(feed);
                // load touches views, so it is posted back to the UI thread, and it is skipped
                // when the activity was destroyed before the download finished.
                runOnUiThread(() -> { if (!isDestroyed()) load(); });
            } catch (IOException ignored) { }
        }).start();
    }

    /** Reads the items again (wallpapers normalised, unsafe ones dropped) and lists them. */
    private void load() {
        items = new ArrayList<>();
        for (JSONObject item : repository.items(destination)) {
            // normalize returns null for a wallpaper whose imageUrl is not http or https with a
            // host, and the check below drops that row; other collections are used as they come.
            JSONObject row = destination == Destination.WALLPAPERS ? WallpaperRepository.normalize(item) : item;
            if (row != null) items.add(row);
        }
        // choices runs before show, so the strip matches the items that were just read.
        choices();
        show();
    }

    /** Rebuilds the category choices, the chosen one primary. */
    private void choices() {
        categories.removeAllViews();
        Set<String> names = new LinkedHashSet<>();
        // "" goes in first, so ALL always leads the strip. The LinkedHashSet keeps categories in
        // first-seen order and drops repeats: items in Retro, Neon, Retro give ALL, Retro, Neon.
        names.add("");
        for (JSONObject item : items) if (!item.optString("category").isEmpty()) names.add(item.optString("category"));
        for (String name : names) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginEnd(ui.dp(8));
            // A tap sets category, rebuilds the strip so the new choice is drawn as primary, and
            // then redraws the list.
            categories.addView(ui.action(name.isEmpty() ? "ALL" : name, name.equals(category),
                    () -> { category = name; choices(); show(); }), params);
        }
    }

    /** Lists the rows that pass the search and the chosen category. */
    private void show() {
        list.removeAllViews();
        // Each redraw passes the current search text and the chosen category to
        // PackRepository.filter.
        List<JSONObject> rows = PackRepository.filter(items, search.getText().toString(), category);
        if (rows.isEmpty()) {
            ui.add(list, ui.empty("Nothing to show", "Try another search or category.",
                    ui.cue(repository.cues(destination), 60, 60)), 12);
            return;
        }
        for (JSONObject item : rows) {
            LinearLayout row = ui.panel(false);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Only rows with an image get a cue. The image is wrapped in a one-element JSONArray
            // because cue takes an array of sources.
            if (!item.optString("image").isEmpty()) row.addView(ui.cue(new JSONArray().put(item.optString("image")), 44, 44));
            LinearLayout texts = ui.column();
            texts.addView(ui.text(PackRepository.title(item), 16, true));
            texts.addView(ui.muted(PackRepository.caption(item), 12));
            // Width 0 with weight 1 gives the text column all the width the image leaves.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMarginStart(ui.dp(12));
            row.addView(texts, params);
            ui.clickable(row, PackRepository.title(item), () -> open(item));
            ui.add(list, row, 10);
        }
    }

    private void open(JSONObject item) {
        Intent intent = new Intent(this, DetailActivity.class).putExtra("destination", destination.name());
        // For wallpapers DetailActivity gets the normalised row itself as JSON; every other
        // collection sends only the item's id.
        if (destination == Destination.WALLPAPERS) intent.putExtra("remote_item", item.toString());
        else intent.putExtra("item_id", item.optString("id"));
        startActivity(intent);
    }
}
