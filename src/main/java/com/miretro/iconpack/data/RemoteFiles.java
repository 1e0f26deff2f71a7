package com.miretro.iconpack.data;

import java.io.File;
import java.io.IOException;

// PLACEHOLDER: to be written (issue 3).
public final class RemoteFiles {
    public static String key(String link) { return Integer.toHexString(link.hashCode()); }
    public static void download(String link, File target, long maxBytes) throws IOException { throw new IOException(); }
    public static void replace(File from, File to) throws IOException { throw new IOException(); }
}
