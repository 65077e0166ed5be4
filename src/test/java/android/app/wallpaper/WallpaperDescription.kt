package android.app.wallpaper

// API 36 class named by Robolectric 4.18's ShadowWallpaperManager; without it WallpaperManager can't load on SDK 35.
class WallpaperDescription
