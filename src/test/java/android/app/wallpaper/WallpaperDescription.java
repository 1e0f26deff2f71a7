package android.app.wallpaper;

/** Named by Robolectric's ShadowWallpaperManager; android-all 15 lacks it. */
public final class WallpaperDescription {
}
