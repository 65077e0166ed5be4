package android.app.wallpaper

// API 36 type named by Robolectric's ShadowWallpaperManager but absent from the SDK 35 jar.
class WallpaperDescription
