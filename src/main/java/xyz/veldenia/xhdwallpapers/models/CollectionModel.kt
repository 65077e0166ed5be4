/*
 * A collection folder, its wallpaper list, and whether it is current; it is Serializable so it can
 * travel as an intent extra.
 */
package xyz.veldenia.xhdwallpapers.models

import java.io.File
import java.io.Serializable

class CollectionModel(
    var collectionFile: File,
    var autoWallpaperModelArrayList: ArrayList<AutoWallpaperModel>,
    var isSelected: Boolean = false
) : Serializable
