/*
 * Keeps a cached copy of each remote watch-face feed in cache/watch-feeds, one file per URL named
 * by RemoteFiles.key. refresh downloads into a temp file, checks that it parses, and then moves it
 * over that URL's file. cached returns the bundled faces followed by the objects in that file.
 * Because the copy is replaced only after it parses, cached reads the last download that parsed.
 */
package com.miretro.iconpack.data;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Watch faces: the bundled ones plus those of a remote feed kept in the cache. */
public final class WatchCatalogRepository {
    private final File directory;

    public WatchCatalogRepository(Context context) {
        directory = new File(context.getCacheDir(), "watch-feeds");
    }

    /**
     * The bundled faces, then the objects of the feed's cached copy. The copy adds nothing when
     * the URL is empty, nothing is cached yet or the file doesn't parse.
     */
    public List<JSONObject> cached(String feedUrl, List<JSONObject> bundled) {
        // The list is a new one, so adding feed faces never changes the caller's bundled list.
        List<JSONObject> faces = new ArrayList<>(bundled);
        if (feedUrl.isEmpty()) return faces;
        try {
            JSONArray feed = new JSONArray(read(file(feedUrl)));
            for (int i = 0; i < feed.length(); i++) {
                // Entries in the array that are not objects, such as strings or numbers, are
                // skipped.
                if (feed.optJSONObject(i) != null) faces.add(feed.optJSONObject(i));
            }
        } catch (IOException | JSONException unreadable) {
            // Keeps only the bundled faces.
        }
        return faces;
    }

    /**
     * Downloads the feed (at most 1 MiB) and, once it parses as a JSON array, makes it the cached
     * copy. A failed or malformed download leaves the previous copy in place.
     */
    public void refresh(String feedUrl) throws IOException {
        //noinspection ResultOfMethodCallIgnored
        directory.mkdirs();
        // The temp file is created in the same folder as the target, so replace can normally
        // rename it instead of copying.
        File temp = File.createTempFile("feed-", ".tmp", directory);
        try {
            RemoteFiles.download(feedUrl, temp, 1024 * 1024);
            // The array is parsed only to check it, and the result is discarded; a JSONException
            // here stops the replace below.
            new JSONArray(read(temp));
            RemoteFiles.replace(temp, file(feedUrl));
        } catch (JSONException malformed) {
            // Wrapping the exception lets callers handle every failure by catching IOException
            // alone.
            throw new IOException("The feed isn't a JSON array.", malformed);
        } finally {
            //noinspection ResultOfMethodCallIgnored
            temp.delete();
        }
    }

    private File file(String feedUrl) {
        return new File(directory, RemoteFiles.key(feedUrl) + ".json");
    }

    private static String read(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            RemoteFiles.copy(in, bytes, Long.MAX_VALUE);
        }
        // The whole file is decoded as UTF-8 in memory; refresh caps each download at 1 MiB.
        return bytes.toString("UTF-8");
    }
}
