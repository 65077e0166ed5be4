/*
 * Key names for stored preferences: app config and server root, preview quality, a rate-us
 * counter, the current collection, screen selection, notification settings, the premium flag, the
 * device id, and auto wallpaper changer options. Most values equal their constant's name, so
 * renaming a constant leaves existing stored data reachable.
 */
package xyz.veldenia.xhdwallpapers.constants

object PreferenceConstants {

    // Config
    const val AppConfig = "AppConfig"
    const val ServerRootV001 = "ServerRootV001"

    // App Settings
    const val WallpaperPreviewQuality = "WallpaperPreviewQuality"
    const val RateUsCount = "RateUsCount"

    // Wallpapers
    const val HD = "HD"
    const val Original = "Original"

    // Collection
    const val CurrentCollectionName = "CurrentCollectionName"

    // Screens
    const val SelectedScreen = "SelectedScreen"
    const val HomeScreen = "HomeScreen"
    const val LockScreen = "LockScreen"
    const val BothScreen = "BothScreen"

    // Notification
    const val NotificationToken = "NotificationToken"
    const val IsChangeWallpaperNotificationEnable = "IsChangeWallpaperNotificationEnable"

    const val IsPremium = "IsPremium"
    const val AndroidId = "AndroidId"

    // Auto Wallpaper Changer
    const val IsAutoWallpaperEnable = "IsAutoWallpaperEnable"
    /**
     * The stored key is "SkipDuplicate", not the constant's name, so data saved under this key is
     * found only by that exact string.
     */
    const val IsSkipDuplicate = "SkipDuplicate"
    const val LastWallpaperPath = "LastWallpaperPath"
    const val LastWallpaperPos = "LastWallpaperPos"
    const val WallpaperChangeInterval = "WallpaperChangeInterval"
    const val IsWallpaperScrollable = "IsWallpaperScrollable"
    const val IsOnWiFi = "IsOnWiFi"
    const val IsOnCharging = "IsOnCharging"
    const val IsDeviceIdle = "IsDeviceIdle"

}
