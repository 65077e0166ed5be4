/*
 * Directory names for collections and auto wallpapers, plus a MIME filter accepting any image
 * type.
 */
package xyz.veldenia.xhdwallpapers.constants

object FileConstants {

    const val DirCollections = "Collections"
    const val DirDefaultCollection = "Default Collection"

    const val DirAutoWallpaper = "AutoWallpaper"

    const val FileTypeAllImage = "image/*"

}
