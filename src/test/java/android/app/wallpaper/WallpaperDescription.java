package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in its method signatures, so
 * at SDK 35, where it does not exist, WallpaperManager cannot load. This empty class lets it load.
 */
public final class WallpaperDescription {
}
