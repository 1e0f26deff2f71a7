/*
 * Builds the apply screen: the shared header, a scrolling body with the pack cue and a note on
 * whether mappings are verified, then one action for each activity that answers the home intent.
 * The launcher list is read from PackageManager once, in onCreate, and does not change while the
 * screen stays open. Tapping an action passes that launcher's ResolveInfo to open, which tries the
 * package's launch intent first and falls back to the exact home activity.
 */
package com.miretro.iconpack;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Apply screen: the pack's identity, whether its launcher mappings are verified and one action per
 * installed home-screen app, where the user picks this pack.
 */
public final class ApplyActivity extends ScreenActivity {
    @Override protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        shell(Destination.APPLY.title, repository.name());
        LinearLayout body = scrolling();
        ui.add(body, ui.cue(repository.cues(Destination.APPLY), 84, 84), 0);
        ui.add(body, ui.muted(repository.hasVerifiedMappings()
                ? "Launcher mappings are verified for this pack."
                : "Launcher mappings have not been verified.", 12), 12);
        // Flags 0 with CATEGORY_HOME lists every app that declares a home activity, not just the
        // one currently set as default.
        List<ResolveInfo> launchers = getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        if (launchers.isEmpty()) {
            ui.add(body, ui.empty("No launcher found",
                    "Install a home-screen app, then choose " + repository.name() + " in its icon settings.", null), 12);
            // Returning here leaves only the empty state, because no launcher exists to open.
            return;
        }
        ui.add(body, ui.eyebrow("OPEN YOUR LAUNCHER"), 20);
        ui.add(body, ui.muted("Then choose " + repository.name() + " in its icon settings.", 12), 4);
        for (ResolveInfo launcher : launchers) {
            String label = launcher.loadLabel(getPackageManager()).toString();
            // Each lambda captures its own loop variable, so every action opens the launcher it is
            // labelled with.
            ui.add(body, ui.action(label + " →", false, () -> open(launcher)), 10);
        }
    }

    /** Starts the launcher's own entry, or its home activity when it has none. */
    private void open(ResolveInfo launcher) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(launcher.activityInfo.packageName);
        // The fallback names the home activity with setClassName, so the intent is explicit and
        // goes straight to that app.
        if (intent == null) intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        try {
            // The activity may have been uninstalled after the list was built; the toast then
            // takes the place of a crash.
            startActivity(intent);
        } catch (ActivityNotFoundException gone) {
            feedback("Couldn't open this launcher.");
        }
    }
}
