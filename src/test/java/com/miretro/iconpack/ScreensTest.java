package com.miretro.iconpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.miretro.iconpack.TestViews.all;
import static com.miretro.iconpack.TestViews.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.miretro.iconpack.data.RequestDraft;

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

    /** Starts home, taps the tile titled tile and starts the screen that it asked for. */
    static <T extends Activity> T fromHome(Class<T> screen, String tile) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(all(home, tile).get(0).performClick());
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
        all(home, "Request Icons").get(0).performClick();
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
        all(root, "website").get(0).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/pumpkin-retro", link.getDataString());

        new RequestDraft(about).toggle(new JSONObject().put("id", "a/.B").put("label", "B")
                .put("packageName", "a").put("component", "a/.B"));
        all(root, "CLEAR REQUEST DRAFT").get(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new RequestDraft(about).size());
    }
}
