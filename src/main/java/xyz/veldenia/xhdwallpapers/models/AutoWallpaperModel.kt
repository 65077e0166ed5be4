/*
 * One image file of a collection plus a selection flag; wallpaperFile must be assigned before it
 * is read.
 */
package xyz.veldenia.xhdwallpapers.models

import java.io.File
import java.io.Serializable

class AutoWallpaperModel : Serializable {
    lateinit var wallpaperFile: File
    var isSelected = false
}
