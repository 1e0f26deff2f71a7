package com.miretro.iconpack.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A vertical section of the home screen, drawn with ThemedViews. */
public class HomeSection extends LinearLayout {
    private final ThemedViews ui;

    public HomeSection(Context context, PackTheme theme) {
        super(context);
        setOrientation(VERTICAL);
        ui = new ThemedViews(context, theme);
    }

    /** Gives this section the panel look, outlined in accent or border colour when bordered. */
    protected void panel(boolean accent, boolean bordered) {
        LinearLayout look = ui.panel(accent);
        GradientDrawable shape = (GradientDrawable) look.getBackground();
        if (!bordered) shape.setStroke(0, 0);
        setBackground(shape);
        setPadding(look.getPaddingLeft(), look.getPaddingTop(), look.getPaddingRight(), look.getPaddingBottom());
    }

    protected int dp(int value) {
        return ui.dp(value);
    }

    protected TextView text(String value, int size, boolean bold) {
        return ui.text(value, size, bold);
    }

    protected TextView muted(String value, int size) {
        return ui.muted(value, size);
    }

    protected void add(View child, int topDp) {
        ui.add(this, child, topDp);
    }
}
