package com.miretro.iconpack.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Bundled images under assets/, decoded off the UI thread. */
public final class AssetImages {

    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();

    private AssetImages() {
    }

    /** Decodes the asset on a worker, sampled like RemoteMedia.bitmap, and shows it in view. */
    public static void load(Activity activity, ImageView view, String assetPath, int maxPixels) {
        Context context = activity.getApplicationContext();
        DECODER.execute(() -> {
            BitmapFactory.Options bounds = bounds(context, assetPath);
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > maxPixels * 2) sample *= 2;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream input = context.getAssets().open(assetPath)) {
                bitmap = BitmapFactory.decodeStream(input, null, options);
            } catch (Exception unreadable) {
                return;
            }
            activity.runOnUiThread(() -> {
                if (bitmap != null && !activity.isDestroyed()) view.setImageBitmap(bitmap);
            });
        });
    }

    /** "W × H px" of the asset, or "" when it can't be read. */
    public static String dimensions(Context context, String assetPath) {
        BitmapFactory.Options bounds = bounds(context, assetPath);
        return bounds.outWidth > 0 && bounds.outHeight > 0 ? bounds.outWidth + " × " + bounds.outHeight + " px" : "";
    }

    private static BitmapFactory.Options bounds(Context context, String assetPath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream input = context.getAssets().open(assetPath)) {
            BitmapFactory.decodeStream(input, null, bounds);
        } catch (Exception unreadable) {
            bounds.outWidth = -1;
            bounds.outHeight = -1;
        }
        return bounds;
    }
}
