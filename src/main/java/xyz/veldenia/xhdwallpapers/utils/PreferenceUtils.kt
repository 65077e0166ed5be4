/*
 * Stores app settings and runtime values as key/value entries in the shared preferences exposed by
 * AppController, with one getter and setter per key. Most getters check that their key exists and
 * otherwise return a fixed default, such as "", false, 0, 15, true, "BothScreen" or "HD". String
 * getters also treat a stored empty string as missing. Every setter writes through apply(), which
 * updates the in-memory values at once and writes to disk in the background, so a getter called
 * right after a setter sees the new value.
 */
package xyz.veldenia.xhdwallpapers.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import timber.log.Timber
import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.base.AppController
import xyz.veldenia.xhdwallpapers.models.AppConfigModel

object PreferenceUtils {

    /**
     * Returns "" both when the key is absent and when an empty string was stored, so callers can
     * test isEmpty() to detect an unset root.
     */
    fun getServerRootFromPref(): String {
        if (AppController.sharedPreferences.contains("ServerRootV001")) {
            val json = AppController.sharedPreferences.getString("ServerRootV001", "")
            if (json?.isNotEmpty() == true) {
                return json
            }
        }
        return ""
    }


    fun setServerRootToPref(serverRoot: String) {
        AppController.sharedPreferences.edit()
            .putString("ServerRootV001", serverRoot).apply()
    }

    
    /**
     * Rebuilds a new AppConfigModel from the JSON written by setAppConfigToPref. It returns null
     * when nothing has been stored or the stored text is empty, so callers must handle the absent
     * case.
     */
    fun getAppConfigFromPref(): AppConfigModel? {
        if (AppController.sharedPreferences.contains("AppConfig")) {
            val json = AppController.sharedPreferences.getString("AppConfig", "")
            if (json?.isNotEmpty() == true) {
                return Gson().fromJson(json, AppConfigModel::class.java)
            }
        }
        return null
    }


    /**
     * Replaces any earlier config with the whole model serialized as JSON. The key "AppConfig"
     * must match the one the getter reads.
     */
    fun setAppConfigToPref(aModel: AppConfigModel) {
        AppController.sharedPreferences.edit()
            .putString("AppConfig", Gson().toJson(aModel, AppConfigModel::class.java)).apply()
    }

  
    /**
     * Returns the cached device id when a non-empty value is stored. Otherwise it reads
     * Settings.Secure.ANDROID_ID, caches it through setAndroidIdToPref and returns it, so the
     * system lookup normally runs only once. The anonymous label is returned only when the stored
     * string comes back null.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidIdFromPref(context: Context): String {
        val label = context.getString(R.string.label_anonymous)
        if (AppController.sharedPreferences.contains("AndroidId")) {
            val androidId = AppController.sharedPreferences.getString("AndroidId", "")
                ?: return label
            return if (androidId.isNotEmpty()) {
                androidId
            } else {
                // A stored empty id is handled like a missing one: it is read again from the
                // system and overwritten.
                val androidId = Settings.Secure.getString(
                    context.contentResolver, Settings.Secure.ANDROID_ID
                )
                setAndroidIdToPref(androidId)
                androidId
            }
        } else {
            val androidId = Settings.Secure.getString(
                context.contentResolver, Settings.Secure.ANDROID_ID
            )
            setAndroidIdToPref(androidId)
            return androidId
        }
    }


    /**
     * Private, because getAndroidIdFromPref is the only writer of this key.
     */
    private fun setAndroidIdToPref(androidId: String) {
        AppController.sharedPreferences.edit()
            .putString("AndroidId", androidId).apply()
    }


    /**
     * Returns the cached push token, or the anonymous label when no token is stored or the stored
     * token is empty. The token is written only after getTokenFromFCMServer's callback runs, so
     * callers that read it earlier get the label.
     */
    fun getNotificationTokenFromPref(context: Context): String {
        val label = context.getString(R.string.label_anonymous)
        if (AppController.sharedPreferences.contains("NotificationToken")) {
            val token = AppController.sharedPreferences.getString("NotificationToken", label)
            if (token?.isNotEmpty() == true) {
                return token
            }
        }
        return label
    }


    fun setNotificationTokenToPref(fireBaseToken: String) {
        AppController.sharedPreferences.edit().putString("NotificationToken", fireBaseToken).apply()
    }


    /**
     * Fetches the current Firebase Messaging token asynchronously. The listener runs later, so the
     * cached token has not changed yet when this method returns.
     */
    fun getTokenFromFCMServer() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("<><>", task.exception?.message)
                return@addOnCompleteListener
            }
            val token = task.result
            // Null or empty results are skipped, so they never overwrite a saved token.
            if (!token.isNullOrEmpty()) {
                PreferenceUtils.setNotificationTokenToPref(token)
            }
        }
    }


    /**
     * Returns 0 when the counter has never been written.
     */
    fun getRateUsCountFromPref(): Int {
        if (AppController.sharedPreferences.contains("RateUsCount")) {
            return AppController.sharedPreferences.getInt("RateUsCount", 0)
        }
        return 0
    }


    /**
     * Stores the argument plus one rather than the argument itself, and wraps to 0 when the
     * argument is 45. For example, passing 3 stores 4, passing 44 stores 45, and passing 45 stores
     * 0, so for arguments in 0..45 the stored value stays in 0..45.
     */
    fun setRateUsCountToPref(rateUsCount: Int) {
        Timber.tag("<><>" + " RateUsCount").e(rateUsCount.toString())
        val editor = AppController.sharedPreferences.edit()
        if (rateUsCount == 45) {
            editor.putInt("RateUsCount", 0)
        } else {
            editor.putInt("RateUsCount", (rateUsCount + 1))
        }
        editor.apply();
    }


    /**
     * Defaults to false when never written. The Wi-Fi, charging, idle, scrollable and premium
     * flags below follow the same pattern.
     */
    fun getIsAutoWallpaperEnableFromPref(): Boolean {
        if (AppController.sharedPreferences.contains("IsAutoWallpaperEnable")) {
            return AppController.sharedPreferences.getBoolean("IsAutoWallpaperEnable", false)
        }
        return false
    }


    fun setIsAutoWallpaperEnableToPref(isAutoWallpaperEnable: Boolean) {
        AppController.sharedPreferences.edit()
            .putBoolean("IsAutoWallpaperEnable", isAutoWallpaperEnable).apply()
    }


    fun getIsOnWiFiFromPref(): Boolean {
        if (AppController.sharedPreferences.contains("IsOnWiFi")) {
            return AppController.sharedPreferences.getBoolean("IsOnWiFi", false)
        }
        return false
    }


    fun setIsOnWiFiToPref(isOnWiFi: Boolean) {
        AppController.sharedPreferences.edit()
            .putBoolean("IsOnWiFi", isOnWiFi).apply()
    }


    fun getIsOnChargingFromPref(): Boolean {
        if (AppController.sharedPreferences.contains("IsOnCharging")) {
            return AppController.sharedPreferences.getBoolean("IsOnCharging", false)
        }
        return false
    }


    fun setIsOnChargingToPref(isOnCharging: Boolean) {
        AppController.sharedPreferences.edit()
            .putBoolean("IsOnCharging", isOnCharging).apply()
    }


    fun getIsDeviceIdleFromPref(): Boolean {
        if (AppController.sharedPreferences.contains("IsDeviceIdle")) {
            return AppController.sharedPreferences.getBoolean("IsDeviceIdle", false)
        }
        return false
    }


    fun setIsDeviceIdleToPref(isDeviceIdle: Boolean) {
        AppController.sharedPreferences.edit()
            .putBoolean("IsDeviceIdle", isDeviceIdle).apply()
    }


    /**
     * Unlike the other flags, this one defaults to true, so it reads as enabled until it is
     * explicitly set to false.
     */
    fun getIsChangeWallpaperNotificationEnableFromPref(): Boolean {
        if (AppController.sharedPreferences.contains("IsChangeWallpaperNotificationEnable")) {
            return AppController.sharedPreferences.getBoolean("IsChangeWallpaperNotificationEnable", true)
        }
        return true
    }


    fun setIsChangeWallpaperNotificationEnableToPref(
        isChangeWallpaperNotificationEnable: Boolean
    ) {
        AppController.sharedPreferences.edit()
            .putBoolean(
                "IsChangeWallpaperNotificationEnable",
                isChangeWallpaperNotificationEnable
            ).apply()
    }


    /**
     * Defaults to 15 when unset. The value is stored as a Long, so it must be written with
     * putLong, as the setter does; otherwise getLong throws ClassCastException.
     */
    fun getWallpaperChangeIntervalFromPref(): Long {
        if (AppController.sharedPreferences.contains("WallpaperChangeInterval")) {
            return AppController.sharedPreferences.getLong("WallpaperChangeInterval", 15)
        }
        return 15
    }


    fun setWallpaperChangeIntervalToPref(wallpaperChangeInterval: Long) {
        AppController.sharedPreferences.edit()
            .putLong("WallpaperChangeInterval", wallpaperChangeInterval).apply()
    }


    /**
     * Returns "Default Collection" when the name is unset or empty. WallpaperUtils passes this
     * name to FileUtils.getSelectedCollectionDir to find the folder it picks wallpapers from.
     */
    fun getCurrentCollectionNameFromPref(): String {
        if (AppController.sharedPreferences.contains("CurrentCollectionName")) {
            val collectionName = AppController.sharedPreferences.getString("CurrentCollectionName", "Default Collection")
            if (collectionName?.isNotEmpty() == true) {
                return collectionName
            }
        }
        return "Default Collection"
    }


    fun setCurrentCollectionNameToPref(currentCollectionName: String) {
        AppController.sharedPreferences.edit()
            .putString("CurrentCollectionName", currentCollectionName).apply()
    }


    /**
     * Returns "BothScreen" when unset or empty. setWallpaperFromBitmap only recognizes
     * "LockScreen", "BothScreen" and "HomeScreen", so on API 24 and above any other stored value
     * results in no wallpaper being set.
     */
    fun getSelectedScreenFromPref(): String {
        if (AppController.sharedPreferences.contains("SelectedScreen")) {
            val selectedScreen = AppController.sharedPreferences.getString("SelectedScreen", "BothScreen")
            if (selectedScreen?.isNotEmpty() == true) {
                return selectedScreen
            }
        }
        return "BothScreen"
    }


    fun setSelectedScreenToPref(selectedScreen: String) {
        AppController.sharedPreferences.edit()
            .putString("SelectedScreen", selectedScreen).apply()
    }


    /**
     * Defaults to 0 when no position has been saved.
     */
    fun getLastWallpaperPosFromPref(): Int {
        if (AppController.sharedPreferences.contains("LastWallpaperPos")) {
            return AppController.sharedPreferences.getInt("LastWallpaperPos", 0)
        }
        return 0
    }


    fun setLastWallpaperPosToPref(lastWallpaperPos: Int) {
        AppController.sharedPreferences.edit()
            .putInt("LastWallpaperPos", lastWallpaperPos).apply()
    }


    /**
     * Returns "" when no path has been saved or the saved path is empty.
     */
    fun getLastWallpaperPathFromPref(): String {
        if (AppController.sharedPreferences.contains("LastWallpaperPath")) {
            val lastWallpaperPath = AppController.sharedPreferences.getString("LastWallpaperPath", "")
            if (lastWallpaperPath?.isNotEmpty() == true) {
                return lastWallpaperPath
            }
        }
        return ""
    }


    fun setLastWallpaperPathToPref(lastWallpaperPath: String) {
        AppController.sharedPreferences.edit()
            .putString("LastWallpaperPath", lastWallpaperPath).apply()
    }


    fun getIsWallpaperScrollableFromPref(): Boolean {
        if (AppController.sharedPreferences.contains("IsWallpaperScrollable")) {
            return AppController.sharedPreferences.getBoolean("IsWallpaperScrollable", false)
        }
        return false
    }


    fun setIsWallpaperScrollableToPref(isWallpaperScrollable: Boolean) {
        AppController.sharedPreferences.edit()
            .putBoolean("IsWallpaperScrollable", isWallpaperScrollable).apply()
    }


    /**
     * Returns "HD" when the value is unset or empty.
     */
    fun getWallpaperPreviewQualityFromPref(): String {
        if (AppController.sharedPreferences.contains("WallpaperPreviewQuality")) {
            val wallpaperPreviewQuality = AppController.sharedPreferences.getString("WallpaperPreviewQuality", "HD")
            if (wallpaperPreviewQuality?.isNotEmpty() == true) {
                return wallpaperPreviewQuality
            }
        }
        return "HD"
    }


    fun setWallpaperPreviewQualityToPref(wallpaperPreviewQuality: String) {
        AppController.sharedPreferences.edit()
            .putString("WallpaperPreviewQuality", wallpaperPreviewQuality).apply()
    }


    /**
     * Reads the key "SkipDuplicate", which differs from the method name. The setter uses the same
     * key, and renaming either side alone would lose the stored value.
     */
    fun getIsSkipDuplicateFromPref(): Boolean {
        if (AppController.sharedPreferences.contains("SkipDuplicate")) {
            return AppController.sharedPreferences.getBoolean("SkipDuplicate", false)
        }
        return false
    }


    fun setIsSkipDuplicateToPref(isSkipDuplicate: Boolean) {
        AppController.sharedPreferences.edit()
            .putBoolean("SkipDuplicate", isSkipDuplicate).apply()
    }


    fun getIsPremiumFromPref(): Boolean {
        if (AppController.sharedPreferences.contains("IsPremium")) {
            return AppController.sharedPreferences.getBoolean("IsPremium", false)
        }
        return false
    }


    fun setIsPremiumToPref(isPremium: Boolean) {
        AppController.sharedPreferences.edit()
            .putBoolean("IsPremium", isPremium).apply()
    }
}
