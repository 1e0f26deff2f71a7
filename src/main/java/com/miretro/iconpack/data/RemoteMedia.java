/*
 * Keeps a disk cache of downloaded images and decodes them at reduced size. fetch returns a cached
 * file if it still decodes as an image. Otherwise it downloads to a temp file, validates it, swaps
 * it into place and trims the cache. bitmap then decodes a file with a power-of-two sample size.
 */
package com.miretro.iconpack.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/** Downloads and decodes images with a small, decode-sized memory footprint. */
public final class RemoteMedia {

    private RemoteMedia() {
    }

    public static Bitmap bitmap(File file, int targetPixels) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int sample = 1;
        // Doubles the sample while the longest side exceeds twice the target: a 4000 px image with
        // target 500 stops at sample 4, about 1000 px decoded.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > targetPixels * 2) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Synchronized on the class, so fetches run one at a time and cannot write the same cache file
     * together.
     */
    public static synchronized File fetch(Context context, String link) throws IOException {
        File directory = new File(context.getCacheDir(), "wallpaper-images");
        //noinspection ResultOfMethodCallIgnored
        directory.mkdirs();
        File cached = new File(directory, RemoteFiles.key(link) + ".img");
        if (cached.isFile()) {
            BitmapFactory.Options check = new BitmapFactory.Options();
            check.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cached.getAbsolutePath(), check);
            if (check.outWidth > 0 && check.outHeight > 0) {
                //noinspection ResultOfMethodCallIgnored
                cached.setLastModified(System.currentTimeMillis());
                return cached;
            }
            //noinspection ResultOfMethodCallIgnored
            cached.delete();
        }
        File temp = File.createTempFile("image-", ".tmp", directory);
        try {
            // Passes a 40 MiB cap for this one download.
            RemoteFiles.download(link, temp, 40L * 1024 * 1024);
            BitmapFactory.Options check = new BitmapFactory.Options();
            check.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(temp.getAbsolutePath(), check);
            if (check.outWidth <= 0 || check.outHeight <= 0) {
                throw new IOException("The downloaded file isn't an image.");
            }
            RemoteFiles.replace(temp, cached);
            trim(directory, cached);
        } finally {
            //noinspection ResultOfMethodCallIgnored
            temp.delete();
        }
        return cached;
    }

    private static void trim(File directory, File preserve) {
        File[] files = directory.listFiles((dir, name) -> name.endsWith(".img"));
        if (files == null) return;
        // Oldest first, so files are deleted in that order until the total is at most 80 MiB. The
        // just-fetched file is never removed, and a failed delete leaves the total unchanged.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) total += file.length();
        for (File file : files) {
            if (total <= 80L * 1024 * 1024) break;
            if (!file.equals(preserve)) {
                long size = file.length();
                if (file.delete()) total -= size;
            }
        }
    }
}
