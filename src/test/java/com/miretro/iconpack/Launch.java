package com.miretro.iconpack;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: run with `mvn -q test -Dtest=Launch`. Starts the launcher activity under
 * Robolectric, prints the home screen's text and saves target/home.png when native graphics allow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        for (int i = 0; i < 20; i++) { Thread.sleep(50); shadowOf(home.getMainLooper()).idle(); }
        View root = home.getWindow().getDecorView();
        for (String text : TestViews.texts(root)) if (!text.isEmpty()) System.out.println(text);
        try {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 2400);
            Bitmap shot = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File file = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(file)) { shot.compress(Bitmap.CompressFormat.PNG, 100, out); }
            System.out.println("screenshot: " + file.getAbsolutePath());
        } catch (Throwable noGraphics) {
            System.out.println("no screenshot: " + noGraphics);
        }
    }

}
