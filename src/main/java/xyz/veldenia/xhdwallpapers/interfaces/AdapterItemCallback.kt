/*
 * Lets an adapter report a tap on the item at a position.
 */
package xyz.veldenia.xhdwallpapers.interfaces

interface AdapterItemCallback {
    fun onAdapterItemClick(position: Int)
}
