package com.miretro.iconpack.data;

import android.content.Context;

// PLACEHOLDER: to be written (issue 5).
public final class IconCoverage {
    public static IconCoverage load(Context context) { return new IconCoverage(); }
    public boolean covers(String component) { return false; }
}
