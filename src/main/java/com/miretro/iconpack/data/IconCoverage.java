/*
 * Reads the pack's component mappings into a set and answers whether a given launcher component
 * has an icon. Both the stored names and the names being checked go through longForm, so the short
 * and long spellings of one component match.
 */
package com.miretro.iconpack.data;

import android.content.ComponentName;
import android.content.Context;

import com.miretro.iconpack.ui.PackTheme;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** The launcher components pack.json's "componentMappings" give an icon. */
public final class IconCoverage {
    /** Mapped components in long flattened form (pkg/pkg.Cls). */
    private final Set<String> components = new HashSet<>();

    public static IconCoverage load(Context context) {
        IconCoverage coverage = new IconCoverage();
        // When pack.json has no "componentMappings" array, coverage stays empty and covers returns
        // false for every component.
        JSONArray mappings = PackTheme.read(context, "pack/pack.json").optJSONArray("componentMappings");
        if (mappings != null) for (int i = 0; i < mappings.length(); i++) {
            JSONObject mapping = mappings.optJSONObject(i);
            if (mapping != null) coverage.components.add(longForm(mapping.optString("component")));
        }
        return coverage;
    }

    /** Takes a flattened component name in short (pkg/.Cls) or long (pkg/pkg.Cls) form. */
    public boolean covers(String component) {
        return components.contains(longForm(component));
    }

    /** A name that does not parse as a component is kept as written. */
    private static String longForm(String component) {
        ComponentName name = ComponentName.unflattenFromString(component);
        // For example, "com.app/.Main" becomes "com.app/com.app.Main", and a string without "/"
        // fails to parse and is returned unchanged.
        return name == null ? component : name.flattenToString();
    }
}
