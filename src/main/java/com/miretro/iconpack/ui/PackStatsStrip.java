/*
 * Builds the home stats panel: one equal-width column per count present in the pack JSON, each a
 * large number over a small label. A centered footer with the app's version name and code follows.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.iconpack.BuildConfig;

import java.text.NumberFormat;

import org.json.JSONObject;

/** Home stats strip: up to three count columns and a version footer line. */
public final class PackStatsStrip extends HomeSection {

    public PackStatsStrip(Context context, PackTheme theme, JSONObject pack) {
        super(context, theme);
        panel(false, true);
        setPadding(dp(12), dp(12), dp(12), dp(8));

        LinearLayout stats = new LinearLayout(context);
        String[] keys = {"iconCount", "categoryCount", "widgetsCount"};
        String[] labels = {"ICONS", "CATEGORIES", "WIDGETS"};
        for (int index = 0; index < keys.length; index++) {
            // A column is skipped when its key is JSON null, missing (optInt then gives -1) or
            // negative, so zero still shows. Absent counts leave fewer, wider columns.
            if (pack.isNull(keys[index]) || pack.optInt(keys[index], -1) < 0) continue;
            LinearLayout block = new LinearLayout(context);
            block.setOrientation(LinearLayout.VERTICAL);
            block.setGravity(Gravity.CENTER);
            // Uses the default locale's grouping, so 1234 shows as "1,234" in English locales.
            TextView value = text(NumberFormat.getIntegerInstance()
                    .format(pack.optInt(keys[index])), 22, true);
            value.setGravity(Gravity.CENTER);
            block.addView(value);
            TextView label = muted(labels[index], 8);
            label.setGravity(Gravity.CENTER);
            label.setLetterSpacing(0.12f);
            block.addView(label);
            // Width 0 with weight 1 splits the row evenly among however many columns were added.
            stats.addView(block, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(stats);

        // The app's own version; it is not read from the pack JSON.
        TextView footer = muted("VERSION " + BuildConfig.VERSION_NAME + "   /   BUILD " + BuildConfig.VERSION_CODE, 9);
        footer.setGravity(Gravity.CENTER);
        footer.setLetterSpacing(0.1f);
        add(footer, 8);
    }
}
