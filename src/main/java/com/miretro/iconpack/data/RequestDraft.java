package com.miretro.iconpack.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// PLACEHOLDER: to be written (issue 5).
public final class RequestDraft {
    public RequestDraft(Context context) { }
    public void toggle(JSONObject item) { }
    public void selectAll(List<JSONObject> items) { }
    public boolean contains(String id) { return false; }
    public boolean wasRequested(String id) { return false; }
    public void retainEligible(List<JSONObject> eligible) { }
    public int size() { return 0; }
    public List<JSONObject> items() { return new ArrayList<>(); }
    public String text(String packName) { return ""; }
    public void markRequested() { }
    public void clear() { }
}
