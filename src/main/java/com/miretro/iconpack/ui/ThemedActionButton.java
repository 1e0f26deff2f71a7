package com.miretro.iconpack.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;

import com.miretro.iconpack.ViewApiHelper;

/** The button of ThemedViews.action: an accent-filled primary look or an outlined plain one. */
public final class ThemedActionButton extends TextView {

    public ThemedActionButton(Context context, PackTheme theme, String label, boolean primary) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setText(label);
        setTextSize(13);
        setTypeface(theme.font(true));
        setLetterSpacing(0.06f);
        setGravity(Gravity.CENTER);
        setMinHeight(Math.round(48 * density));
        setPadding(Math.round(16 * density), 0, Math.round(16 * density), 0);
        int accent = theme.color("accent");
        // Disabled text takes the muted colour in both looks.
        setTextColor(new ColorStateList(
                new int[][] {new int[] {-android.R.attr.state_enabled}, new int[0]},
                new int[] {theme.color("muted"), primary ? theme.color("background") : accent}));
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(8 * density);
        shape.setColor(primary ? accent : theme.color("surface"));
        shape.setStroke(Math.round(density), primary ? accent : theme.color("border"));
        setBackground(shape);
        GradientDrawable mask = new GradientDrawable();
        mask.setCornerRadius(8 * density);
        mask.setColor(0xFFFFFFFF);
        CompatRipple.apply(this, ColorStateList.valueOf(primary ? 0x55FFFFFF : accent & 0x55FFFFFF), mask);
        if (primary) setElevation(3 * density);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ViewApiHelper.setAmbientShadowColor(this, accent);
            ViewApiHelper.setSpotShadowColor(this, accent);
        }
        setClickable(true);
        setFocusable(true);
    }
}
