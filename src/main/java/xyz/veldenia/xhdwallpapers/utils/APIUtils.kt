/*
 * Holds endpoint script names as constants and builds a map of user and device fields from stored
 * preferences, package info and Build values. The map is only returned to the caller; nothing here
 * sends it anywhere.
 */
package xyz.veldenia.xhdwallpapers.utils

import android.content.Context
import android.os.Build

object APIUtils {
    const val GetRandomWallpaperAPI = "GetRandomWallpaper.php"
    const val GetRecentWallpaperAPI = "GetRecentWallpaper.php"
    const val GetPopularWallpaperAPI = "GetPopularWallpaper.php"
    const val GetWallpaperByCategoryAPI = "GetWallpaperByCategory.php"
    const val GetCategoryAPI = "GetCategory.php"
    const val AddUpdateUserInfoAPI = "AddUpdateUserInfo.php"

    fun getUserInfo(context: Context): HashMap<String, Any> {
        val userInfo = HashMap<String, Any>()

        // UserId and IsPremium are always set to 0 here, whatever the stored preferences hold.
        userInfo["UserId"] = 0
        userInfo["AndroidId"] = PreferenceUtils.getAndroidIdFromPref(context)
        userInfo["NotificationToken"] = PreferenceUtils.getNotificationTokenFromPref(context)
        userInfo["IsPremium"] = 0

        // If the package lookup throws, the exception is printed and the version keys not yet set
        // are left out of the map, so callers cannot count on VersionName or VersionCode being
        // present.
        try {
            userInfo["VersionName"] =
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            userInfo["VersionCode"] =
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // DeviceOS holds the API level as text, for example "33", not a release name.
            userInfo["DeviceOS"] = Build.VERSION.SDK_INT.toString()
            userInfo["Brand"] = Build.BRAND
            userInfo["Device"] = Build.DEVICE
            userInfo["Display"] = Build.DISPLAY
            userInfo["Manufacturer"] = Build.MANUFACTURER
            userInfo["Model"] = Build.MODEL
            userInfo["Product"] = Build.PRODUCT
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return userInfo
    }
}
