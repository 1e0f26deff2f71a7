/*
 * Static helpers for Robolectric tests. tree walks a view hierarchy depth-first and keeps only
 * VISIBLE views. texts and all filter that walk by TextView text or content description. waitFor
 * alternates sleeping with idling the main looper, so posted work and background results can land
 * before the condition is asserted.
 */
package com.miretro.iconpack;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** View lookups and waiting shared by the Robolectric tests. */
public final class TestViews {

    private TestViews() {
    }

    /** root and the shown views under it, parents first; none when root itself is not shown. */
    public static List<View> tree(View root) {
        List<View> views = new ArrayList<>();
        // An INVISIBLE or GONE view prunes its whole subtree, so its children are never reported
        // even when their own visibility is VISIBLE.
        if (root.getVisibility() != View.VISIBLE) return views;
        views.add(root);
        if (root instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) views.addAll(tree(group.getChildAt(i)));
        return views;
    }

    /** The texts of the shown TextViews under root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : tree(root)) if (view instanceof TextView text) texts.add(text.getText().toString());
        return texts;
    }

    /** The shown views under root whose text or content description is exactly label. */
    public static List<View> all(View root, String label) {
        List<View> found = new ArrayList<>();
        for (View view : tree(root)) {
            // A null description becomes an empty string because contentEquals would throw on
            // null. A view matches when either its description or its TextView text equals label
            // exactly, case included.
            if (label.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())
                    || view instanceof TextView text && label.contentEquals(text.getText())) found.add(view);
        }
        return found;
    }

    public static List<View> all(Activity activity, String label) {
        return all(activity.getWindow().getDecorView(), label);
    }

    /** Runs the main looper until done holds, failing after about five seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of a 50 ms sleep followed by an idle give the five-second limit. The
        // loop stops as soon as done holds, so a condition already met costs no sleep.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that became true on the last idle still
        // passes.
        assertTrue(done.getAsBoolean());
    }
}
