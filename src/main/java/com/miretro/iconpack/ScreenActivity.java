/*
 * Base class for the inner screens. A subclass calls super.onCreate first, which creates
 * repository, theme and ui, and then calls shell, which sets the content view and creates host.
 * scrolling, and anything added to host, works only after shell has run. destination reads the
 * extra that Navigator writes, and feedback shows a short toast.
 */
package com.miretro.iconpack;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.ui.PackTheme;
import com.miretro.iconpack.ui.ThemedViews;

/** Base of the inner screens: a header with back action, title and subtitle above `host`. */
public abstract class ScreenActivity extends Activity {
    /**
     * These fields are null until super.onCreate has run, so a subclass must not read them before
     * that call.
     */
    protected PackRepository repository;
    protected PackTheme theme;
    protected ThemedViews ui;
    /**
     * host is null until shell runs; scrolling and each screen's content are added to it.
     */
    protected LinearLayout host;

    @Override protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        repository = new PackRepository(this);
        // The theme is built from the repository's pack object, so the repository has to be
        // created first.
        theme = new PackTheme(repository.pack);
        ui = new ThemedViews(this, theme);
    }

    /** Sets the content view: the header, then `host` filling the rest. */
    protected void shell(String title, String subtitle) {
        LinearLayout root = ui.column();
        root.setBackgroundColor(theme.color("background"));
        LinearLayout header = ui.row();
        header.setPadding(ui.dp(8), ui.dp(12), ui.dp(16), ui.dp(12));
        LinearLayout back = ui.row();
        back.setGravity(Gravity.CENTER);
        back.addView(ui.text("←", 22, true));
        ui.clickable(back, "Back", this::finish);
        // A 48dp square gives the back action a full-size touch area, even though the arrow itself
        // is small.
        header.addView(back, new LinearLayout.LayoutParams(ui.dp(48), ui.dp(48)));
        LinearLayout titles = ui.column();
        titles.addView(ui.text(title, 20, true));
        titles.addView(ui.muted(subtitle, 12));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        titleParams.setMarginStart(ui.dp(8));
        header.addView(titles, titleParams);
        root.addView(header);
        host = ui.column();
        host.setPadding(ui.dp(16), 0, ui.dp(16), ui.dp(12));
        // Height 0 with weight 1 makes host take all the height the header leaves.
        root.addView(host, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /** Puts a ScrollView into host and returns the vertical layout inside it. */
    protected LinearLayout scrolling() {
        ScrollView scroll = new ScrollView(this);
        LinearLayout body = ui.column();
        body.setPadding(0, ui.dp(4), 0, ui.dp(16));
        scroll.addView(body);
        // The same height-0, weight-1 layout inside host makes the scroll view fill the height
        // left below views added earlier, such as a search box and category strip.
        host.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return body;
    }

    /** The "destination" extra, or fallback when it is missing or unknown. */
    protected Destination destination(Destination fallback) {
        try {
            // valueOf throws NullPointerException when the extra is missing and
            // IllegalArgumentException for an unknown name. Both are RuntimeExceptions, so either
            // case returns fallback.
            return Destination.valueOf(getIntent().getStringExtra("destination"));
        } catch (RuntimeException unknown) {
            return fallback;
        }
    }

    protected void feedback(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
