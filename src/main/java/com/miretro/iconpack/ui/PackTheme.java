package com.miretro.iconpack.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Colours and type of the pack, from pack.json's "theme". */
public final class PackTheme {

    /** The JSON object at assetPath; an empty object when the file can't be read or parsed. */
    public static JSONObject read(Context context, String assetPath) {
        try (InputStream input = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) bytes.write(buffer, 0, n);
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception unreadable) {
            return new JSONObject();
        }
    }

    private final JSONObject colors;

    public PackTheme(JSONObject pack) {
        JSONObject theme = pack.optJSONObject("theme");
        colors = theme == null ? new JSONObject() : theme;
    }

    /** A theme colour; a dark default when the pack leaves it out or it doesn't parse. */
    public int color(String name) {
        try {
            return Color.parseColor(colors.getString(name));
        } catch (Exception missing) {
            switch (name) {
                case "background": return 0xFF121212;
                case "surface": return 0xFF1E1E1E;
                case "muted": return 0xFFAAAAAA;
                case "accent": return 0xFFFF8A1F;
                case "border": return 0xFF3A3A3A;
                default: return 0xFFFFFFFF;
            }
        }
    }

    public Typeface font(boolean bold) {
        return Typeface.create(Typeface.SANS_SERIF, bold ? Typeface.BOLD : Typeface.NORMAL);
    }
}
