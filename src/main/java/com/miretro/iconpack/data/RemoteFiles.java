/*
 * Fetches a URL into a file and moves finished files into place, using one copy loop that enforces
 * a size cap. key gives a stable file name for each link, download streams a body through copy
 * with a caller-given cap, and replace moves a finished temp file over its target.
 */
package com.miretro.iconpack.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Downloads to files and moves them into place. */
public final class RemoteFiles {

    private RemoteFiles() {
    }

    /** The link's SHA-256 in lowercase hex, safe as a file name. */
    public static String key(String link) {
        try {
            StringBuilder hex = new StringBuilder();
            // A SHA-256 digest is always 32 bytes, and each byte becomes two hex digits, so every
            // key is 64 characters long.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(link.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException missing) {
            // Every Java platform is required to provide SHA-256, so this branch does not run in
            // practice.
            throw new IllegalStateException(missing);
        }
    }

    /**
     * Writes the body of link into target. Fails on a scheme other than http or https, an answer
     * other than 200, or a body (announced or counted) longer than maxBytes; target may then hold
     * part of the body.
     */
    public static void download(String link, File target, long maxBytes) throws IOException {
        URL url = new URL(link);
        if (!"http".equals(url.getProtocol()) && !"https".equals(url.getProtocol())) {
            throw new IOException("Only http and https links are fetched.");
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(30_000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length, and -1 passes this check;
            // copy then enforces the cap by counting bytes.
            if (connection.getContentLength() > maxBytes) throw new IOException("Too large.");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                copy(in, out, maxBytes);
            }
        } finally {
            // The finally block disconnects on the error paths too, including a non-200 answer and
            // an oversized body.
            connection.disconnect();
        }
    }

    /** Moves from onto to: a rename, or else a copy followed by deleting from. */
    public static void replace(File from, File to) throws IOException {
        // renameTo returns false instead of throwing, for example when from and to are on
        // different file systems; the copy below handles that case.
        if (from.renameTo(to)) return;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out, Long.MAX_VALUE);
        }
        //noinspection ResultOfMethodCallIgnored
        from.delete();
    }

    static void copy(InputStream in, OutputStream out, long maxBytes) throws IOException {
        byte[] buffer = new byte[16384];
        long total = 0;
        for (int n; (n = in.read(buffer)) != -1; ) {
            total += n;
            // The count is checked before the write, so out never receives more than maxBytes.
            // With a 1 MiB cap and full 16 KiB reads, 64 reads reach exactly 1,048,576 bytes and
            // pass, and any further byte fails.
            if (total > maxBytes) throw new IOException("Too large.");
            out.write(buffer, 0, n);
        }
    }
}
