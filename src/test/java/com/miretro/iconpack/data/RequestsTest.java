/*
 * Robolectric tests of the icon request flow. Apps are faked in the shadow package manager, and
 * the requests screen is reached by clicking through from the about screen. Selection, search, the
 * review dialog, sending and marking as requested are then driven through tagged views. The second
 * test checks coverage lookup and that a draft drops selections whose app was uninstalled.
 * installApps must run before the screen or candidate list is built, since candidates come from
 * the installed launcher activities.
 */
package com.miretro.iconpack.data;

import static com.miretro.iconpack.TestViews.all;
import static com.miretro.iconpack.TestViews.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.miretro.iconpack.AboutActivity;
import com.miretro.iconpack.RequestsActivity;

import java.util.*;
import java.util.zip.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    private static final int OK = AlertDialog.BUTTON_POSITIVE;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Activities and filters registered on this shadow are what the app's package queries see.
     */
    private final ShadowPackageManager packages = shadowOf(context.getPackageManager());

    @Test public void selectReviewSendAndMark() throws Exception {
        installApps();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        all(about, "REQUEST ICONS →").get(0).performClick();
        Activity screen = Robolectric.buildActivity(RequestsActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        View count = tagged(screen, "request_count");
        // Waits because the count appears only after loading finishes. Camera is covered, so notes
        // and maps make 2 / 2 uncovered.
        waitFor(() -> text(count).equals("2 / 2 uncovered · 0 selected"));
        ListView list = (ListView) tagged(screen, "request_apps");
        list.performItemClick(null, 0, 0);
        assertEquals("2 / 2 uncovered · 1 selected", text(count));
        // Select all adds the second app. The search "MAPS" then narrows the shown rows to 1 of 2
        // but keeps both selections, and it matches "Alpha Maps" regardless of case.
        tagged(screen, "request_select_all").performClick();
        ((TextView) tagged(screen, "request_search")).setText("MAPS");
        assertEquals("1 / 2 uncovered · 2 selected", text(count));

        tagged(screen, "request_review").performClick();
        // The review dialog's view is a ScrollView whose first child holds the draft text. That
        // text must name the request address and the notes component.
        String draft = text(((ScrollView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0));
        assertTrue(draft.contains("requests@example.com") && draft.contains("notes.NotesActivity"));
        press(OK);
        // No activity handles the send yet, so a toast beginning "No email app" is expected.
        waitFor(() -> ("" + ShadowToast.getTextOfLatestToast()).startsWith("No email app"));

        // A fake mail activity handling both mailto SENDTO and zip SEND lets the next send start
        // an activity.
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        activity("com.mail/.Send", mailto, null);
        activity("com.mail/.Send", IntentFilter.create(Intent.ACTION_SEND, "application/zip"), null);
        tagged(screen, "request_review").performClick();
        press(OK);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Left open: Robolectric fails closing it.
        ZipInputStream zip = new ZipInputStream(context.getContentResolver().openInputStream(
                shadowOf(screen).getNextStartedActivity().getClipData().getItemAt(0).getUri()));
        String names = "";
        // Entries of the zip attached through the first ClipData item are read in order: the two
        // selected apps' icons, then appfilter.xml.
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) names += entry.getName() + " ";
        assertEquals("alpha_maps.png zeta_notes.png appfilter.xml ", names);

        tagged(screen, "request_review").performClick();
        // The neutral button then OK marks the selection as requested. The selected count returns
        // to 0, and the first row, Alpha Maps, is described as Requested.
        press(AlertDialog.BUTTON_NEUTRAL);
        press(OK);
        assertEquals("1 / 2 uncovered · 0 selected", text(count));
        assertEquals("Alpha Maps, Requested", list.getAdapter().getView(0, null, list).getContentDescription());
    }

    @Test public void coverageAndUninstall() {
        // covers accepts both the short ".Class" form and the fully qualified form of a component.
        IconCoverage coverage = IconCoverage.load(context);
        assertTrue(coverage.covers("com.example.messages/.MainActivity"));
        assertTrue(coverage.covers("com.example.camera/com.example.camera.CameraActivity"));
        installApps();
        RequestDraft draft = new RequestDraft(context);
        draft.selectAll(RequestCandidates.installed(context, coverage));
        // Both the filter and the package are removed so notes stops being a launcher candidate.
        // retainEligible then keeps only maps of the two selected apps.
        packages.clearIntentFilterForActivity(ComponentName.unflattenFromString("com.example.notes/.NotesActivity"));
        packages.removePackage("com.example.notes");
        draft.retainEligible(RequestCandidates.installed(context, coverage));
        assertTrue(draft.size() == 1 && draft.contains("com.example.maps/com.example.maps.MapActivity"));
    }

    /** Camera is covered (its mapping is in short form); notes and maps are not. */
    private void installApps() {
        // Each entry is "suffix/.Activity:Label". The part before the colon becomes a component
        // under com.example, and the part after becomes its label.
        for (String app : new String[] {"camera/.CameraActivity:Camera", "notes/.NotesActivity:Zeta Notes",
                "maps/.MapActivity:Alpha Maps"}) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            activity("com.example." + app.split(":")[0], filter, app.split(":")[1]);
        }
    }

    private void activity(String component, IntentFilter filter, String label) {
        ComponentName name = ComponentName.unflattenFromString(component);
        // DEFAULT is added because implicit activity intents carry that category and would not
        // resolve to the fake activity without it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // addActivityIfNotPresent reuses an existing entry, so registering com.mail/.Send twice
        // adds a second filter to one activity.
        packages.addActivityIfNotPresent(name).nonLocalizedLabel = label;
        packages.addIntentFilterForActivity(name, filter);
    }

    private static void press(int button) {
        // Drains the main looper after the click so the button's posted work finishes before the
        // next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View tagged(Activity activity, String tag) {
        // Returns null when no view carries the tag.
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
