package xyz.veldenia.xhdwallpapers.models

/**
 * A wallpaper as the server sends it.
 */
class WallpaperModel(
    val smallImageUrl: String = "",
    val largeImageUrl: String = "",
    val imageBackColor: String = ""
)
