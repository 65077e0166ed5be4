/*
 * Keeps wallpaper collections on app-specific external storage: one root folder holds a folder per
 * collection, and a collection's images are its files. The current collection's name comes from
 * PreferenceUtils. Folder lookups create missing folders as a side effect. getCollectionList
 * builds CollectionModel objects from the disk. The other helpers pick photos, copy files, set
 * wallpapers, register files with the media scanner and empty the cache.
 */
package xyz.veldenia.xhdwallpapers.utils

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.Environment
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.constants.FileConstants
import xyz.veldenia.xhdwallpapers.constants.RequestConstants
import xyz.veldenia.xhdwallpapers.interfaces.WallpaperActionCallback
import xyz.veldenia.xhdwallpapers.models.AutoWallpaperModel
import xyz.veldenia.xhdwallpapers.models.CollectionModel

/**
 * Collections are folders under one root; a collection's wallpapers are its jpg, jpeg and png
 * files.
 */
object FileUtils {

    /**
     * The root is under getExternalFilesDir(null) and is not created here, so listFiles on it can
     * return null.
     */
    fun getCollectionRootDir(context: Context): File =
        File(context.getExternalFilesDir(null), FileConstants.DirCollections)

    /**
     * Creates the collection folder when it is missing.
     */
    fun getSelectedCollectionDir(context: Context, collectionName: String): File =
        File(getCollectionRootDir(context), collectionName).apply { mkdirs() }

    /**
     * Resolves the name saved in preferences, creating that folder if needed.
     */
    fun getActiveCollectionDir(context: Context): File =
        getSelectedCollectionDir(context, PreferenceUtils.getCurrentCollectionNameFromPref())

    /**
     * Folders are sorted by lowercase name. Images are files whose lowercased extension is jpg,
     * jpeg or png, sorted by name descending. Example: Default Collection holding a.jpg, b.png and
     * notes.txt yields b.png, then a.jpg, so its count is 2.
     */
    fun getCollectionList(context: Context): ArrayList<CollectionModel> {
        val currentCollectionName = PreferenceUtils.getCurrentCollectionNameFromPref()
        // A missing root makes listFiles return null, and orEmpty turns that into an empty list.
        val collections = getCollectionRootDir(context).listFiles { file -> file.isDirectory }.orEmpty()
        return collections.sortedBy { it.name.lowercase() }.mapTo(ArrayList()) { dir ->
            val wallpapers = dir.listFiles { file ->
                file.isFile && file.extension.lowercase() in listOf("jpg", "jpeg", "png")
            }.orEmpty().sortedByDescending { it.name }.mapTo(ArrayList()) {
                AutoWallpaperModel().apply { wallpaperFile = it }
            }
            // Only the folder whose name matches the saved name exactly is marked selected.
            CollectionModel(dir, wallpapers, dir.name == currentCollectionName)
        }
    }

    /**
     * Creates the folder only; any files already in it are kept.
     */
    fun createDefaultCollection(context: Context) {
        getSelectedCollectionDir(context, FileConstants.DirDefaultCollection)
    }

    /**
     * Moves the files of the folder used before collections existed into "Default Collection".
     */
    fun moveOldAutoWallpapersToDefaultDir(context: Context) {
        val oldDir = File(context.getExternalFilesDir(null), FileConstants.DirAutoWallpaper)
        // Returns early if the old folder is missing, because listFiles gives null there. Only
        // plain files are moved; subfolders stay behind.
        val files = oldDir.listFiles { file -> file.isFile } ?: return
        val defaultDir = getSelectedCollectionDir(context, FileConstants.DirDefaultCollection)
        // The result of renameTo is not checked, so a file that cannot be moved stays in the old
        // folder.
        files.forEach { it.renameTo(File(defaultDir, it.name)) }
    }

    /**
     * A folder named after the app inside the public Pictures directory, created when missing.
     */
    fun getDownloadAutoWallpaperDir(context: Context): File =
        File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            context.getString(R.string.app_name)
        ).apply { mkdirs() }

    /**
     * Multi-select image picker. The chosen items come back to the activity's result callback
     * under RC_PICK_PHOTO.
     */
    fun selectPhotos(activity: AppCompatActivity) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType(FileConstants.FileTypeAllImage)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        activity.startActivityForResult(intent, RequestConstants.RC_PICK_PHOTO)
    }

    fun copyFile(source: File, destination: File) {
        // overwrite=true replaces an existing destination. A missing source throws
        // NoSuchFileException.
        source.copyTo(destination, true)
    }

    fun setAsWallpaper(context: Context, path: String) {
        // If the file cannot be decoded, the method returns with no toast and no callback.
        val bitmap = BitmapFactory.decodeFile(path) ?: return
        WallpaperUtils.setWallpaperFromBitmap(context, bitmap)
        // After the toast, the callback fires only when the context implements
        // WallpaperActionCallback.
        Toast.makeText(context, context.getString(R.string.msg_wallpaper_set), Toast.LENGTH_SHORT).show()
        (context as? WallpaperActionCallback)?.onWallpaperSuccess()
    }

    fun addImageGallery(context: Context, file: File) {
        // Asks the media scanner to index the file so galleries list it; the null callback means
        // no completion notice is received.
        MediaScannerConnection.scanFile(context, arrayOf(file.path), arrayOf(FileConstants.FileTypeAllImage), null)
    }

    fun clearCache(context: Context) {
        // Deletes every entry under cacheDir, including folders, but keeps cacheDir itself. A null
        // listing is skipped.
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
