/*
 * Key names used when building API requests, covering device and app details, user and premium
 * flags, paging, and collection fields. Each value equals its constant's name.
 */
package xyz.veldenia.xhdwallpapers.constants

object APIConstants {

    // General
    const val Brand = "Brand"
    const val Device = "Device"
    const val Display = "Display"
    const val Manufacturer = "Manufacturer"
    const val Model = "Model"
    const val Product = "Product"

    const val DeviceOS = "DeviceOS"
    const val VersionName = "VersionName"
    const val VersionCode = "VersionCode"
    const val NotificationToken = "NotificationToken"
    const val IsPremium = "IsPremium"
    const val AndroidId = "AndroidId"
    const val UserId = "UserId"
    /**
     * Differs from PreferenceConstants.IsSkipDuplicate, whose stored key is "SkipDuplicate", so
     * the two are not interchangeable.
     */
    const val IsSkipDuplicate = "IsSkipDuplicate"
    const val PageNo = "PageNo"

    // Collection
    const val Description = "Description"
    const val IsLive = "IsLive"
    const val Title = "Title"
    const val CategoryId = "CategoryId"
    const val WallpaperId = "WallpaperId"

}
