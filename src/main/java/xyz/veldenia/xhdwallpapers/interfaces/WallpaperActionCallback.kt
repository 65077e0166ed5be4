/*
 * FileUtils.setAsWallpaper calls this once a wallpaper has been set, if the context implements it.
 */
package xyz.veldenia.xhdwallpapers.interfaces

interface WallpaperActionCallback {
    fun onWallpaperSuccess()
}
