/*
 * Reports a tap or long press on a collection row, with the row's view and position.
 */
package xyz.veldenia.xhdwallpapers.interfaces

import android.view.View

interface AutoWallpaperCollectionAdapterItemCallback {
    fun onAutoWallpaperCollectionAdapterItemClick(view: View, adapterPosition: Int, isLongPress: Boolean)
}
