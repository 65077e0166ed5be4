/*
 * A marker with no members that gives every event one common type for subscribers.
 */
package xyz.veldenia.xhdwallpapers.events

interface EventListener
