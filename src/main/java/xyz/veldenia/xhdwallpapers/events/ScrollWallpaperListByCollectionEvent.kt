/*
 * DataUpdateEvents subtype that carries one list position, itemPos, for the receiver to act on.
 */
package xyz.veldenia.xhdwallpapers.events

class ScrollWallpaperListByCollectionEvent(val itemPos: Int): DataUpdateEvents()
