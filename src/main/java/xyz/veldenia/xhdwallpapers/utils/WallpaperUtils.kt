/*
 * Picks a random image from the currently selected collection folder and applies it as the device
 * wallpaper. changeWallpaper works on a background thread: it lists the jpg, jpeg and png files in
 * the folder named by PreferenceUtils and decodes the chosen file with Glide. It then hands the
 * bitmap to setWallpaperFromBitmap, whose selected-screen preference picks the home screen, the
 * lock screen or both. updateWallpaperWorkerConstraints calls MyAutoWallpaperWorker.startWork and
 * asks the system to refresh the quick settings tile.
 */
package xyz.veldenia.xhdwallpapers.utils

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.service.quicksettings.TileService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File
import java.util.concurrent.ThreadLocalRandom
import org.jetbrains.anko.doAsync
import xyz.veldenia.xhdwallpapers.autowallpaper.CustomTileService
import xyz.veldenia.xhdwallpapers.autowallpaper.MyAutoWallpaperWorker

object WallpaperUtils {

    /**
     * Call this after auto-wallpaper preferences change. On API 24 and above,
     * requestListeningState asks the system to bind CustomTileService so the tile can update its
     * state.
     */
    fun updateWallpaperWorkerConstraints(context: Context) {
        MyAutoWallpaperWorker.startWork(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TileService.requestListeningState(
                context,
                ComponentName(context, CustomTileService::class.java)
            )
        }
    }


    fun changeWallpaper(context: Context) {
        // doAsync moves the directory listing and the Glide request off the caller's thread, so
        // this method returns immediately.
        doAsync {
            val allFiles = loadAutoWallpaperFromCache(context)
            if (allFiles.isEmpty()) return@doAsync
            val size = allFiles.size
            // The upper bound of nextInt is exclusive, so for 5 files the index is 0..4. The empty
            // check above is needed because nextInt(0, 0) throws IllegalArgumentException.
            val currentPos =
                ThreadLocalRandom.current().nextInt(0, allFiles.size)
            if (currentPos < size) {
                loadWallpaperFromFile(context, allFiles[currentPos])
            }
        }
    }


    /**
     * Collects only regular files whose extension is jpg, jpeg or png in any letter case, and
     * skips subdirectories and other files. When listFiles returns null, the result is an empty
     * list. The order follows listFiles and is not sorted.
     */
    private fun loadAutoWallpaperFromCache(context: Context): ArrayList<File> {
        val allFiles = ArrayList<File>()
        val myDir =
            FileUtils.getSelectedCollectionDir(context, PreferenceUtils.getCurrentCollectionNameFromPref())
        myDir.listFiles()?.forEach { aFile ->
            if (aFile?.isFile == true) {
                if (aFile.extension.isNotEmpty()) {
                    if (aFile.extension.equals("jpg", true) || aFile.extension.equals(
                            "jpeg",
                            true
                        ) || aFile.extension.equals("png", true)
                    ) {
                        allFiles.add(aFile)
                    }
                }
            }
        }
        return allFiles
    }


    /**
     * Decodes the file to a Bitmap with both Glide caches bypassed, so each run reads the file
     * from disk. submit() starts the load without a view target, and the wallpaper is applied
     * inside onResourceReady.
     */
    private fun loadWallpaperFromFile(context: Context, fSource: File) {
        Glide.with(context)
            .asBitmap()
            .load(fSource)
            .addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning true marks the failure as handled, so a failed decode ends quietly
                    // with no wallpaper change.
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (resource != null)
                        setWallpaperFromBitmap(context, resource)
                    // Returning true tells Glide the listener has consumed the result, so the
                    // target is not notified.
                    return true
                }
            })
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .submit()
    }


    /**
     * Applies the bitmap with no crop hint and with backup allowed. On API 24 and above, the
     * screen flag comes from the saved preference; below that, the single-argument setBitmap sets
     * only the system wallpaper. Any exception is printed and swallowed, so callers get no sign
     * that it failed.
     */
    fun setWallpaperFromBitmap(context: Context, bitmap: Bitmap) {
        try {
            val wallpaperManager = WallpaperManager.getInstance(context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val selectedScreen = PreferenceUtils.getSelectedScreenFromPref()
                when (selectedScreen) {
                    "LockScreen" -> {
                        wallpaperManager.setBitmap(
                            bitmap, null, true, WallpaperManager.FLAG_LOCK
                        )
                    }
                    "BothScreen" -> {
                        // Combining FLAG_SYSTEM and FLAG_LOCK with a bitwise or updates both the
                        // home and lock screens in one call.
                        wallpaperManager.setBitmap(
                            bitmap, null, true, (WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK)
                        )
                    }
                    "HomeScreen" -> {
                        wallpaperManager.setBitmap(
                            bitmap, null, true, WallpaperManager.FLAG_SYSTEM
                        )
                    }
                }
            } else {
                wallpaperManager.setBitmap(bitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
