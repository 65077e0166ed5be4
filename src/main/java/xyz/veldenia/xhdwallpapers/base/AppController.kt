package xyz.veldenia.xhdwallpapers.base

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.work.Configuration
import xyz.veldenia.xhdwallpapers.models.AutoWallpaperModel

class AppController : Application(), Configuration.Provider {

    companion object {
        lateinit var sharedPreferences: SharedPreferences

        /**
         * The wallpapers of the open collection, handed from the list screen to the full-screen
         * viewer and back.
         */
        var autoWallpaperModelArrayList = ArrayList<AutoWallpaperModel>()
    }

    override fun onCreate() {
        super.onCreate()
        sharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
    }

    // WorkManager is initialized on demand with this configuration.
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
