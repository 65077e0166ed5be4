/*
 * Event with no payload; subscribers tell it apart from other DataUpdateEvents only by its type.
 */
package xyz.veldenia.xhdwallpapers.events

class RefreshCollectionEvent: DataUpdateEvents()
