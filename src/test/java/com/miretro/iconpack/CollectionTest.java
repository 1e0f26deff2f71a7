package com.miretro.iconpack;

import static org.junit.Assert.*;
import static com.miretro.iconpack.TestViews.all;
import static com.miretro.iconpack.TestViews.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.miretro.iconpack.data.*;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    private final Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    private final List<String> hits = new Vector<>();
    private String base;

    @Test public void iconsSearchDetailApply() throws Exception {
        Activity icons = open(home, "Icons");
        TextView search = icons.getWindow().getDecorView().findViewWithTag("collection_search");
        search.setText("GHOST");
        assertTrue(all(icons, "Ghost").size() == 2 && all(icons, "Bat").isEmpty());
        search.setText("");
        tap(icons, "Spooky");
        assertTrue(all(icons, "Bat").size() == 2 && all(icons, "Pumpkin").isEmpty());
        Activity detail = open(icons, "Bat");
        ImageView preview = (ImageView) all(detail, "Bat").get(1);
        waitFor(() -> preview.getDrawable() != null && all(detail, "96 × 96 px").size() == 1);

        ComponentName launcher = new ComponentName("x", "x.Home");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(launcher).nonLocalizedLabel = "Lamp";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Activity apply = open(detail, "APPLY THIS PACK →");
        assertEquals(1, all(apply, "Lamp →").size());
    }

    @Test public void wallpaperSetSaveRetry() throws Exception {
        byte[] png = Files.readAllBytes(new File("stubs/feed/moon.png").toPath());
        HttpServer server = serve(Map.of("/moon.png", png));
        Activity list = open(home, "Wallpapers");
        tap(list, "Harvest Moon");
        Intent intent = shadowOf(list).getNextStartedActivity();
        JSONObject item = new JSONObject(intent.getStringExtra("remote_item")).put("imageUrl", base + "/moon.png");
        // 100 MiB of old sparse images: the fetch evicts the oldest.
        File dir = new File(home.getCacheDir(), "wallpaper-images"), a = new File(dir, "a.img"), b = new File(dir, "b.img");
        dir.mkdirs();
        for (File f : new File[] {a, b}) {
            try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(50 << 20); }
            f.setLastModified(f == a ? 1000 : 2000);
        }
        Activity detail = start(intent.putExtra("remote_item", item.toString()));
        waitFor(() -> all(detail, "360 × 640 px").size() == 1);
        assertTrue(!a.exists() && b.exists());

        tap(detail, "SET WALLPAPER");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> all(detail, "Wallpaper set").size() == 1);
        assertNotNull(shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_LOCK));
        tap(detail, "DOWNLOAD →");
        Intent create = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File saved = new File(dir, "copy");
        shadowOf(detail).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        waitFor(() -> saved.length() == png.length);
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        assertEquals(List.of("/moon.png"), hits);

        server.stop(0);
        Activity failed = start(intent.putExtra("remote_item", item.put("imageUrl", base + "/x.png").toString()));
        waitFor(() -> all(failed, "RETRY PREVIEW →").size() == 1);
    }

    @Test public void watchFeedAndDownloads() throws Exception {
        Activity detail = open(open(home, "Watch Faces"), "Pumpkin Dial");
        tap(detail, "VIEW / GET ↗");
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/watch/pumpkin-dial", view.getAction() + " " + view.getData());

        serve(Map.of("/feed", "[{\"n\":1},{\"n\":2}]".getBytes(), "/chunked", new byte[10]));
        new WatchCatalogRepository(home).refresh(base + "/feed");
        assertEquals("[{\"n\":0}, {\"n\":1}, {\"n\":2}]", new WatchCatalogRepository(home).cached(base + "/feed", List.of(new JSONObject().put("n", 0))).toString());
        File target = File.createTempFile("body", null);
        for (String path : new String[] {"/feed", "/chunked", "/none"}) {
            assertThrows(IOException.class, () -> RemoteFiles.download(base + path, target, 9));
        }
        assertNull(WallpaperRepository.normalize(new JSONObject().put("imageUrl", "javascript:alert(1)")));
    }

    /** Serves files at base ("/chunked" unsized), noting each path. */
    private HttpServer serve(Map<String, byte[]> files) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = files.get(path);
            hits.add(path);
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : path.equals("/chunked") ? 0 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return server;
    }

    private static void tap(Activity a, String s) {
        all(a, s).get(0).performClick();
    }

    private static Activity open(Activity a, String s) throws Exception {
        tap(a, s);
        return start(shadowOf(a).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
