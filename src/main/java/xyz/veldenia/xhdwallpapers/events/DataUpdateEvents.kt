package xyz.veldenia.xhdwallpapers.events

/**
 * Base of the refresh and scroll events; subscribers take EventListener, so every event posted
 * reaches them.
 */
open class DataUpdateEvents : EventListener
