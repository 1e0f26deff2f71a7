package com.miretro.iconpack.ui;

import android.content.Context;

import org.json.JSONObject;

// PLACEHOLDER: to be written (issue 4).
public final class HomeFeaturePanel extends HomeSection {
    public HomeFeaturePanel(Context context, PackTheme theme, JSONObject pack) { super(context, theme); }
    public void refreshDevice() { }
}
