/*
 * Lists installed launcher entries that the pack's coverage does not include, lets the user pick
 * some into a draft, and sends them as a ZIP attachment through an email app. Installed apps are
 * read on a background worker each time the screen resumes. Results land in apps, the search query
 * narrows them into filtered, and the list adapter renders filtered. Every change to selection,
 * query or load state ends in refresh, which rewrites the empty label, counters and review button.
 * Before a draft is shown or sent, the app list is read again so selections that became covered
 * drop out.
 */
package com.miretro.iconpack;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miretro.iconpack.data.IconCoverage;
import com.miretro.iconpack.data.RequestArchive;
import com.miretro.iconpack.data.RequestCandidates;
import com.miretro.iconpack.data.RequestDraft;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class RequestsActivity extends ScreenActivity {
    /**
     * Uncovered launcher entries from the latest load, as JSON objects read through their id,
     * label, packageName and component keys.
     */
    private final List<JSONObject> apps = new ArrayList<>();
    /**
     * The rows the adapter shows, rebuilt only by filter; list positions from getView and the
     * click listener index into this list.
     */
    private final List<JSONObject> filtered = new ArrayList<>();
    /**
     * Icon cache keyed by flattened component name, holding up to 64 entries; it stores
     * ConstantState so each row gets its own Drawable via newDrawable rather than sharing one
     * instance between views.
     */
    private final LruCache<String, Drawable.ConstantState> icons = new LruCache<>(64);
    /**
     * Two background threads shared by app loading, icon loading and ZIP creation; callbacks
     * posted back still check isDestroyed before touching views.
     */
    private final ExecutorService worker = Executors.newFixedThreadPool(2);
    private BaseAdapter adapter;
    private TextView emptyLabel;
    private TextView count;
    private TextView review;
    private RequestDraft draft;
    private JSONObject config;
    private String query = "";
    /**
     * Incremented on each reload; a background load whose captured number no longer matches is
     * discarded, so only the newest load fills apps.
     */
    private int generation;
    /**
     * False until the current load has delivered; drives the reading texts and keeps the review
     * button disabled.
     */
    private boolean loaded;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        draft = new RequestDraft(this);
        shell("Request Icons", repository.name());
        config = repository.pack.optJSONObject("requests");
        // Requests work only when the requests block is enabled (true when the key is absent), its
        // method is exactly email and an address is set; otherwise only a notice is shown and no
        // list views are created, which the null checks in refresh and the config check in
        // onResume rely on.
        if (config == null || !config.optBoolean("enabled", true)
                || !"email".equals(config.optString("method")) || config.optString("email").isEmpty()) {
            ui.add(host, ui.empty("Requests unavailable", "No request email is configured for this pack.",
                    ui.cue(repository.cues(Destination.REQUEST), 60, 60)), 0);
            return;
        }

        EditText query = ui.search("Search installed apps");
        query.setTag("request_search");
        ui.add(host, query, 0);
        LinearLayout tools = ui.row();
        count = ui.muted("Reading installed apps…", 11);
        count.setTag("request_count");
        tools.addView(count, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Adds every currently filtered app, so with an active search only the matching rows are
        // selected.
        TextView selectAll = ui.action("SELECT ALL", false, () -> {
            draft.selectAll(filtered);
            refresh();
        });
        selectAll.setTag("request_select_all");
        tools.addView(selectAll);
        ui.add(host, tools, 6);

        ListView list = new ListView(this);
        list.setTag("request_apps");
        // Keeps the RGB of the theme border colour and replaces its alpha with 0x55; & binds
        // tighter than |, so 0xFF336699 becomes 0x55336699.
        list.setDivider(new ColorDrawable(theme.color("border") & 0x00FFFFFF | 0x55000000));
        list.setDividerHeight(ui.dp(1));
        list.setClipToPadding(false);
        list.setPadding(0, 0, 0, ui.dp(8));
        adapter = new BaseAdapter() {
            @Override public int getCount() { return filtered.size(); }
            @Override public JSONObject getItem(int position) { return filtered.get(position); }
            @Override public long getItemId(int position) { return position; }
            @Override public View getView(int position, View converted, ViewGroup parent) {
                LinearLayout row;
                ImageView icon;
                TextView label;
                TextView status;
                TextView component;
                CheckBox check;
                // A new row is built only when the ListView has no recycled view; its child views
                // are kept in the row tag so recycled rows can be rebound directly.
                if (converted == null) {
                    row = ui.row();
                    row.setPadding(ui.dp(4), ui.dp(12), ui.dp(2), ui.dp(12));
                    row.setMinimumHeight(ui.dp(82));
                    icon = new ImageView(RequestsActivity.this);
                    icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    row.addView(icon, new LinearLayout.LayoutParams(ui.dp(44), ui.dp(44)));
                    LinearLayout text = ui.column();
                    label = ui.text("", 15, true);
                    label.setMaxLines(1);
                    label.setEllipsize(TextUtils.TruncateAt.END);
                    status = ui.muted("", 11);
                    component = ui.muted("", 10);
                    component.setMaxLines(1);
                    component.setEllipsize(TextUtils.TruncateAt.END);
                    text.addView(label);
                    ui.add(text, status, 3);
                    ui.add(text, component, 3);
                    LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    textLayout.setMarginStart(ui.dp(12));
                    row.addView(text, textLayout);
                    check = new CheckBox(RequestsActivity.this);
                    // The checkbox only mirrors state; being neither clickable nor focusable lets
                    // taps reach the list item click listener, which toggles the draft.
                    check.setClickable(false);
                    check.setFocusable(false);
                    check.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    check.setButtonTintList(new ColorStateList(
                            new int[][] {new int[] {android.R.attr.state_checked}, new int[0]},
                            new int[] {theme.color("accent"), theme.color("muted")}));
                    row.addView(check, new LinearLayout.LayoutParams(ui.dp(44), ui.dp(48)));
                    // Order matters: getView reads children by index as 0 icon, 1 label, 2 status,
                    // 3 package text, 4 checkbox.
                    row.setTag(new View[] {icon, label, status, component, check});
                } else {
                    row = (LinearLayout) converted;
                }
                View[] children = (View[]) row.getTag();
                JSONObject item = getItem(position);
                String id = item.optString("id");
                boolean selected = draft.contains(id);
                ((TextView) children[1]).setText(item.optString("label"));
                // Selection takes precedence over the requested mark, so an app requested earlier
                // and selected again shows Selected.
                String statusLabel = selected ? "Selected"
                        : draft.wasRequested(id) ? "Requested" : "Not requested";
                ((TextView) children[2]).setText(statusLabel);
                ((TextView) children[2]).setTextColor(selected
                        ? theme.color("accent") : theme.color("muted"));
                ((TextView) children[3]).setText(item.optString("packageName"));
                ((CheckBox) children[4]).setChecked(selected);
                // Runs on every bind, recycled rows included, so the icon's tag switches to this
                // component before an older load can finish.
                loadIcon((ImageView) children[0], item.optString("component"));
                // The icon and checkbox are hidden from accessibility, so the row description
                // carries the label and status instead.
                row.setContentDescription(item.optString("label") + ", " + statusLabel);
                return row;
            }
        };
        list.setAdapter(adapter);
        // Toggles the app at the tapped position of filtered, then refresh redraws the checkbox
        // and counters.
        list.setOnItemClickListener((listView, itemView, position, id) -> {
            draft.toggle(filtered.get(position));
            refresh();
        });
        // The list and the empty label share the weighted space, and
        // setEmptyView shows only one of them.
        host.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        emptyLabel = ui.muted("Reading installed apps…", 13);
        emptyLabel.setGravity(Gravity.CENTER);
        host.addView(emptyLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        list.setEmptyView(emptyLabel);

        review = ui.action("REVIEW DRAFT", true, this::reviewDraft);
        review.setTag("request_review");
        ui.add(host, review, 8);
        TextView destination = ui.muted("To: " + config.optString("email"), 10);
        ui.add(host, destination, 8);

        query.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence value, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence value, int start, int before, int count) {
                // Each keystroke refilters on the UI thread; before a load finishes apps is empty,
                // so filtered stays empty until reload calls filter.
                RequestsActivity.this.query = value.toString();
                filter();
            }
            @Override public void afterTextChanged(Editable value) {}
        });
        // Runs after the watcher is attached, so setText fires onTextChanged and the restored
        // query also refilters.
        if (state != null) query.setText(state.getString("query", ""));
        // No load starts here; the first onResume after onCreate calls reload.
        refresh();
    }

    @Override protected void onDestroy() {
        // Interrupts running loads and icon fetches and drops queued ones.
        worker.shutdownNow();
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
        if (draft == null) {
            return;
        }
        // The draft is recreated on every resume, then reload runs under the same enabled,
        // email-method and address conditions that onCreate checks.
        draft = new RequestDraft(this);
        if (config != null && config.optBoolean("enabled", true)
                && "email".equals(config.optString("method"))
                && !config.optString("email").isEmpty()) {
            reload();
        }
    }

    @Override protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saves only the search text; selection is held by RequestDraft and apps are reloaded on
        // resume.
        state.putString("query", query);
    }

    private void filter() {
        filtered.clear();
        // filtered is replaced wholesale from apps, then refresh notifies the adapter so positions
        // match the new list.
        filtered.addAll(RequestCandidates.filter(apps, query));
        refresh();
    }

    private void reload() {
        int requestGeneration = ++generation;
        loaded = false;
        // loaded goes false first so the empty label and counter show the reading state while the
        // worker runs.
        refresh();
        worker.execute(() -> {
            List<JSONObject> installed = RequestCandidates.installed(this, repository.coverage());
            runOnUiThread(() -> {
                // Drops the result if the activity is going away or a newer reload started; two
                // quick resumes give numbers 1 and 2, and only load 2's list is applied.
                if (isFinishing() || isDestroyed() || requestGeneration != generation) {
                    return;
                }
                apps.clear();
                apps.addAll(installed);
                // The draft is handed the fresh list before filter and refresh, so the selected
                // count shown matches it.
                draft.retainEligible(apps);
                loaded = true;
                filter();
            });
        });
    }

    private void loadIcon(ImageView view, String componentName) {
        // The tag marks which component this ImageView currently wants; a result for an older
        // component is ignored when it arrives.
        view.setTag(componentName);
        Drawable.ConstantState cached = icons.get(componentName);
        if (cached != null) {
            view.setImageDrawable(cached.newDrawable(getResources()));
            return; }
        // Clears any icon left from a recycled row while the new one loads; if PackageManager does
        // not know the component, the view stays blank.
        view.setImageDrawable(null);
        worker.execute(() -> {
            try {
                Drawable drawable = getPackageManager().getActivityIcon(
                        ComponentName.unflattenFromString(componentName));
                Drawable.ConstantState state = drawable.getConstantState();
                if (state != null) {
                    // Only drawables that expose a ConstantState are cached; others are fetched
                    // again on each bind.
                    icons.put(componentName, state);
                }
                runOnUiThread(() -> {
                    // Checked on the UI thread because the row may have been rebound to another
                    // app while the icon loaded.
                    if (!isDestroyed() && componentName.equals(view.getTag())) {
                        view.setImageDrawable(drawable);
                    }
                });
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        });
    }

    private void refresh() {
        if (emptyLabel != null) {
            // Three states: not yet loaded, loaded with no uncovered apps at all, or loaded with
            // uncovered apps that the query hides.
            emptyLabel.setText(!loaded ? "Reading installed apps…"
                    : apps.isEmpty() ? "All installed launcher entries are covered. No icon requests needed."
                    : "No matching uncovered apps.");
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (count != null) {
            // With 4 matching of 10 uncovered and 2 selected this reads "4 / 10 uncovered · 2
            // selected".
            count.setText((loaded ? filtered.size() + " / " + apps.size() + " uncovered" : "Reading apps…")
                    + " · " + draft.size() + " selected");
        }
        if (review != null) {
            review.setText("REVIEW DRAFT" + (draft.size() > 0 ? " (" + draft.size() + ")" : ""));
            // Enabled only once loaded and with a non-empty draft; alpha 0.5 marks the disabled
            // state.
            review.setEnabled(loaded && draft.size() > 0);
            review.setAlpha(loaded && draft.size() > 0 ? 1 : 0.5f);
        }
    }

    private void revalidate() {
        apps.clear();
        // Reads installed apps on the calling thread, with coverage from IconCoverage.load, and
        // applies the result as reload does but without the generation check.
        apps.addAll(RequestCandidates.installed(this, IconCoverage.load(this)));
        draft.retainEligible(apps);
        filter();
    }

    private void reviewDraft() {
        // Revalidated first so apps covered since the last load drop out of the draft before it is
        // shown.
        revalidate();
        if (draft.size() == 0) {
            feedback("No uncovered apps remain in this draft.");
            return;
        }
        TextView preview = ui.text("To: " + config.optString("email") + "\n\n"
                + draft.text(repository.name()), 13, false);
        preview.setTextIsSelectable(true);
        preview.setPadding(ui.dp(20), ui.dp(12), ui.dp(20), ui.dp(12));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(preview);
        new AlertDialog.Builder(this)
                .setTitle("Review icon request")
                .setView(scroll)
                .setNegativeButton("Back", null)
                .setNeutralButton("Mark requested", (dialog, which) -> {
                    // Marking sits behind a second confirmation because sending cannot be
                    // observed; only its positive button calls markRequested.
                    new AlertDialog.Builder(this)
                            .setTitle("Already sent this request?")
                            .setMessage("Email apps do not report whether you sent a message. Mark these apps only if you have sent the request.")
                            .setNegativeButton("Cancel", null)
                            .setPositiveButton("Mark requested", (confirm, choice) -> {
                                draft.markRequested();
                                refresh();
                            })
                            .show();
                })
                .setPositiveButton("Open email", (dialog, which) -> {
                    // Revalidated again since coverage may change while the dialog is open; draft
                    // items and message are captured on the UI thread before the worker runs.
                    revalidate();
                    if (draft.size() == 0) {
                        feedback("No uncovered apps remain in this draft.");
                        return;
                    }
                    List<JSONObject> requests = draft.items();
                    String message = draft.text(repository.name());
                    // The button doubles as a progress indicator; refresh in either callback
                    // restores its text and enabled state.
                    review.setEnabled(false);
                    review.setText("PREPARING ZIP…");
                    worker.execute(() -> {
                        try {
                            Uri archive = RequestArchive.create(this, requests);
                            runOnUiThread(() -> {
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }
                                refresh();
                                try {
                                    // attachmentChooser throws ActivityNotFoundException itself
                                    // when no email app accepts the ZIP, so both cases land in
                                    // this catch.
                                    startActivity(attachmentChooser(archive, message));
                                } catch (ActivityNotFoundException missing) {
                                    feedback("No email app supports ZIP attachments. Install or configure an email app.");
                                }
                            });
                        } catch (Exception error) {
                            runOnUiThread(() -> {
                                if (isDestroyed()) {
                                    return;
                                }
                                refresh();
                                // Only IOException messages are appended; other failures end the
                                // text at "try again. ".
                                feedback("Request ZIP could not be prepared. Review the selection and "
                                        + "try again. "
                                        + (error instanceof IOException ? error.getMessage() : ""));
                            });
                        }
                    });
                })
                .show();
    }

    private Intent attachmentChooser(Uri archive, String message) {
        Intent sender = attachmentIntent(config.optString("email"), repository.name(), message, archive);
        // Email apps are found by who handles a bare mailto: SENDTO; the LinkedHashSet drops apps
        // with several matching activities and keeps the query order.
        Set<String> packages = new LinkedHashSet<>();
        for (ResolveInfo app : getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), 0)) {
            packages.add(app.activityInfo.packageName);
        }
        ArrayList<Intent> initial = new ArrayList<>();
        for (String packageName : packages) {
            // Each app gets its own copy of the ACTION_SEND intent pinned to its package, kept
            // only if that package also accepts the application/zip send.
            Intent candidate = new Intent(sender).setPackage(packageName);
            if (candidate.resolveActivity(getPackageManager()) != null) {
                initial.add(candidate);
            }
        }
        if (initial.isEmpty()) {
            throw new ActivityNotFoundException();
        }
        // The first candidate becomes the chooser's main intent and the rest are extra entries, so
        // the chooser offers only those email apps.
        Intent chooser = Intent.createChooser(initial.remove(0), "Send icon request");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initial.toArray(new Intent[0]));
        // ClipData and the read grant are copied onto the chooser so the chosen app can read the
        // archive Uri.
        chooser.setClipData(sender.getClipData());
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return chooser;
    }

    public static Intent attachmentIntent(String email, String name, String message, Uri archive) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("application/zip")
                .putExtra(Intent.EXTRA_EMAIL, new String[] {email})
                .putExtra(Intent.EXTRA_SUBJECT, name + " — icon request")
                .putExtra(Intent.EXTRA_TEXT, message)
                .putExtra(Intent.EXTRA_STREAM, archive);
        // Putting the Uri in ClipData alongside FLAG_GRANT_READ_URI_PERMISSION extends the read
        // grant to that Uri for the receiving app.
        intent.setClipData(ClipData.newRawUri("Icon request ZIP", archive));
        return intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static Intent emailIntent(String email, String name, String message) {
        String subject = name + " — icon request";
        // Only the address keeps "@" unencoded; subject and body are fully percent-encoded so
        // spaces, "&" and line breaks survive in the query string, and the same values are also
        // set as extras.
        Uri uri = Uri.parse("mailto:" + Uri.encode(email, "@")
                + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(message));
        return new Intent(Intent.ACTION_SENDTO, uri)
                .putExtra(Intent.EXTRA_EMAIL, new String[] {email})
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, message);
    }
}
