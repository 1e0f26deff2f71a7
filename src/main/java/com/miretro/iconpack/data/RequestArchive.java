package com.miretro.iconpack.data;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

// PLACEHOLDER: to be written (issue 5), with its ContentProvider RequestArchive$Provider.
public final class RequestArchive {
    public static Uri create(Context context, List<JSONObject> items) throws IOException { throw new IOException(); }
}
