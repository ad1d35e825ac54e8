package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its method signatures,
 * so on SDK 35 (whose android-all lacks it) WallpaperManager fails to load. This empty class lets
 * the shadow's methods resolve; nothing uses it.
 */
public final class WallpaperDescription {
}
