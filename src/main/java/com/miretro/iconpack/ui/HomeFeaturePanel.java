package com.miretro.iconpack.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.iconpack.widgets.BasicWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Home panel showing the pack's BUILT_IN widgets live, side by side; hidden when there is none. */
public final class HomeFeaturePanel extends HomeSection {
    private final List<String> types = new ArrayList<>();
    private final List<View> shown = new ArrayList<>();

    public HomeFeaturePanel(Context context, PackTheme theme, JSONObject pack) {
        super(context, theme);
        JSONArray widgets = pack.optJSONArray("widgets");
        for (int i = 0; widgets != null && i < widgets.length(); i++) {
            JSONObject widget = widgets.optJSONObject(i);
            if (widget != null && "BUILT_IN".equals(widget.optString("integrationState")))
                types.add(widget.optString("type"));
        }
        if (types.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        panel(true, true);
        TextView heading = muted("LIVE WIDGETS", 9);
        heading.setLetterSpacing(0.12f);
        addView(heading);
        LinearLayout row = new LinearLayout(context);
        for (String type : types) {
            View view = BasicWidgetProvider.views(context, type).apply(context, row);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(96), 1f);
            if (!shown.isEmpty()) params.setMarginStart(dp(10));
            row.addView(view, params);
            shown.add(view);
        }
        add(row, 8);
    }

    /** Reapplies fresh views into the shown widgets, so the time and battery level are current. */
    public void refreshDevice() {
        for (int i = 0; i < shown.size(); i++)
            BasicWidgetProvider.views(getContext(), types.get(i)).reapply(getContext(), shown.get(i));
    }
}
