package com.miretro.iconpack.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// PLACEHOLDER: to be written (issue 5).
public final class RequestCandidates {
    public static List<JSONObject> installed(Context context, IconCoverage coverage) { return new ArrayList<>(); }
    public static List<JSONObject> filter(List<JSONObject> items, String query) { return items; }
}
