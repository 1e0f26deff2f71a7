/*
 * create reads the current activity icon of each selected item, draws it into a 192x192 PNG named
 * after the app's label, and collects appfilter.xml lines that map each component to its drawable.
 * The XML is written last, once every name is known. The ZIP is saved under cache/requests with a
 * timestamped name and returned as a content URI whose authority is the application id plus
 * ".requests". Provider answers that URI by opening the file of the same name in the same folder.
 * Provider only reads: it hands out read-only descriptors, reports name and size, and ignores
 * insert, update and delete.
 */
package com.miretro.iconpack.data;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.miretro.iconpack.BuildConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * Builds the icon request ZIP (appfilter.xml plus one PNG icon per app) in the cache and serves it
 * read-only through Provider.
 */
public final class RequestArchive {
    public static Uri create(Context context, List<JSONObject> items) throws IOException {
        // The name's shape matches the "[\w-]+\.zip" pattern that Provider's file() requires, so
        // any change to the prefix or extension must still match it.
        File file = new File(folder(context), "icon-request-" + System.currentTimeMillis() + ".zip");
        PackageManager manager = context.getPackageManager();
        StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // One names set is shared across all items, so drawableName keeps every PNG name unique
        // within this archive.
        Set<String> names = new HashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (JSONObject item : items) {
                ComponentName component = ComponentName.unflattenFromString(item.optString("component"));
                Drawable icon;
                try {
                    // A NameNotFoundException becomes an IOException naming the app, so create
                    // fails as a whole and returns no URI.
                    icon = manager.getActivityIcon(component);
                } catch (PackageManager.NameNotFoundException gone) {
                    throw new IOException(item.optString("label") + " is no longer installed.");
                }
                String drawable = drawableName(item.optString("label"), names);
                // Each entry pairs the flattened component, wrapped in ComponentInfo{}, with the
                // PNG's base name; an app labelled Notes gets drawable notes and file notes.png.
                list.append("    <item component=\"ComponentInfo{").append(component.flattenToString())
                        .append("}\" drawable=\"").append(drawable).append("\"/>\n");
                // 192px, the xxxhdpi launcher icon size.
                Bitmap bitmap = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
                // A Drawable draws only inside its bounds, which start empty, so without setBounds
                // nothing would reach the bitmap.
                icon.setBounds(0, 0, 192, 192);
                icon.draw(new Canvas(bitmap));
                zip.putNextEntry(new ZipEntry(drawable + ".png"));
                // PNG is lossless, so the quality value of 100 has no effect; the image is
                // compressed straight into the open ZIP entry.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, zip);
                zip.closeEntry();
            }
            // appfilter.xml comes after the loop because its text is complete only once every item
            // has been added.
            zip.putNextEntry(new ZipEntry("appfilter.xml"));
            zip.write(list.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // The URI carries only the file name; Provider rebuilds the path from its own folder.
        return new Uri.Builder().scheme("content").authority(BuildConfig.APPLICATION_ID + ".requests").appendPath(file.getName()).build();
    }

    /** The label as a resource name (a-z, 0-9, "_"), unique within names: a second notes is notes_2. */
    private static String drawableName(String label, Set<String> names) {
        // For example, "Notes & To-Do" becomes "notes & to-do", each run of other characters
        // becomes "_" to give "notes_to_do", and any leading or trailing "_" is trimmed.
        String base = label.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        // A resource name has to start with a letter, so "7-Zip" becomes "7_zip" and then
        // "app_7_zip"; a label with no letters or digits becomes "app_".
        if (base.isEmpty() || !Character.isLetter(base.charAt(0))) base = "app_" + base;
        String name = base;
        // names.add returns false for a name already taken, so the loop tries base_2, base_3 and
        // so on; the add that succeeds also records the new name.
        for (int n = 2; !names.add(name); n++) name = base + "_" + n;
        return name;
    }

    private static File folder(Context context) {
        File folder = new File(context.getCacheDir(), "requests");
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
        return folder;
    }

    /** Serves the archives in the cache folder, read-only, as application/zip. */
    public static final class Provider extends ContentProvider {
        @Override public boolean onCreate() {
            return true;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The requested mode is never checked, so every open is read-only whatever mode the
            // caller asks for.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) {
            return "application/zip";
        }

        /** DISPLAY_NAME and SIZE whatever the projection; null for an unknown file. */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            try {
                File file = file(uri);
                cursor.addRow(new Object[] {file.getName(), file.length()});
                return cursor;
            } catch (FileNotFoundException missing) {
                return null;
            }
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        /** Only names shaped like create()'s, so a path or ".." cannot leave the folder. */
        private File file(Uri uri) throws FileNotFoundException {
            // String.valueOf turns a URI with no path segments into the text "null", which then
            // fails the check below.
            String name = String.valueOf(uri.getLastPathSegment());
            File file = new File(folder(getContext()), name);
            // \w covers only letters, digits and underscore, so names like "../x.zip" or "a/b.zip"
            // fail on "." and "/"; isFile also rejects a directory that happens to have a matching
            // name.
            if (!name.matches("[\\w-]+\\.zip") || !file.isFile()) {
                throw new FileNotFoundException(uri.toString());
            }
            return file;
        }
    }
}
