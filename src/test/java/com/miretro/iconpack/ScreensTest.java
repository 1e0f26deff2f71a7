package com.miretro.iconpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miretro.iconpack.data.RequestDraft;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen, What's New and About, each opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    /** The view whose text or content description is label. */
    static View find(View view, String label) {
        if (label.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())
                || view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View match = find(((ViewGroup) view).getChildAt(i), label);
            if (match != null) return match;
        }
        return null;
    }

    /** Starts home, taps the tile titled tile and starts the screen that it asked for. */
    static <T extends Activity> T fromHome(Class<T> screen, String tile) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(find(home.getWindow().getDecorView(), tile).performClick());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test public void homeShowsThePackAndATileOpensItsDestination() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.contains("Pumpkin Retro Icons"));
        assertTrue(shown.contains("1,280 icons   /   v1.2 · Preview   /   Updated 2026-10-01"));
        for (Destination destination : Destination.values()) assertTrue(shown.contains(destination.title));
        find(home.getWindow().getDecorView(), "Request Icons").performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(RequestsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("REQUEST", started.getStringExtra("destination"));
    }

    @Test public void whatsNewShowsTheReleaseNotes() {
        List<String> shown = texts(fromHome(UpdatesActivity.class, "What's New").getWindow().getDecorView());
        assertTrue(shown.contains("1.2 · Build 11 · 2026-10-01"));
        assertTrue(shown.contains("120 new icons · 34 updated icons · 2 wallpapers · 0 widgets"));
        assertTrue(shown.contains("• Sharper bat outlines"));
        assertTrue(shown.contains("1.1 · Build 10 · 2026-08-15"));
    }

    @Test public void aboutOpensSafeLinksAndClearsTheDraft() throws Exception {
        AboutActivity about = fromHome(AboutActivity.class, "About / Settings");
        View root = about.getWindow().getDecorView();
        assertTrue(texts(root).contains("WEBSITE ↗"));
        assertFalse(texts(root).contains("UNSAFE ↗"));
        find(root, "website").performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/pumpkin-retro", link.getDataString());

        new RequestDraft(about).toggle(new JSONObject().put("id", "a/.B").put("label", "B")
                .put("packageName", "a").put("component", "a/.B"));
        find(root, "CLEAR REQUEST DRAFT").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new RequestDraft(about).size());
    }
}
