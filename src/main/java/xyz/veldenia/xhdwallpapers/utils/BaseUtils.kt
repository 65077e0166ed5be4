/*
 * Provides keyboard hiding and a download helper that turns an action code into a target folder
 * and progress label. The helper fetches the wallpaper's large image unless a file with the
 * derived name already exists there. It then shows a toast, sets the wallpaper, registers the file
 * in the gallery or posts sticky refresh events. A fresh download shows a horizontal progress
 * dialog, uses a new ThinDownloadManager per call and releases it when the download ends. Listener
 * work is posted by casting the context to AppCompatActivity, so callers must pass an activity.
 */
package xyz.veldenia.xhdwallpapers.utils

import android.content.Context
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.io.File

import org.greenrobot.eventbus.EventBus

import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.constants.ActionConstants
import xyz.veldenia.xhdwallpapers.custom.CustomProgressDialog
import xyz.veldenia.xhdwallpapers.downloadmanager.DownloadRequest
import xyz.veldenia.xhdwallpapers.downloadmanager.DownloadStatusListenerV1
import xyz.veldenia.xhdwallpapers.downloadmanager.ThinDownloadManager
import xyz.veldenia.xhdwallpapers.events.RefreshCollectionEvent
import xyz.veldenia.xhdwallpapers.events.RefreshWallpaperListByCollectionEvent
import xyz.veldenia.xhdwallpapers.models.WallpaperModel

object BaseUtils {
    /**
     * Does nothing when no view has focus; any exception from the service lookup or the hide call
     * is printed and swallowed.
     */
    fun hideKeyboard(activity: AppCompatActivity) {
        try {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val view = activity.currentFocus
            if (view != null) {
                imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // actionType is one of the ActionConstants.
    fun startWallpaperDownload(context: Context, wallpaperModel: WallpaperModel, actionType: Int) {
        // Only ActionAddToCollection and ActionDownload replace this label, so ActionSetAs and
        // unknown codes show the preparing text.
        var statusMsg = context.getString(R.string.label_preparing)

        // The cache directory is the target for ActionSetAs and for any other action type than
        // ActionAddToCollection or ActionDownload.
        var destinationDir = context.cacheDir
        if (actionType == ActionConstants.ActionAddToCollection) {
            statusMsg = context.getString(R.string.label_adding_into_collection)
            destinationDir = FileUtils.getActiveCollectionDir(context)
        } else if (actionType == ActionConstants.ActionDownload) {
            statusMsg = context.getString(R.string.label_downloading)
            destinationDir = FileUtils.getDownloadAutoWallpaperDir(context)
        }

        val downloadFileURL = wallpaperModel.largeImageUrl
        // The name comes from the URL's last path segment, so a URL ending in /images/sunset.jpg
        // gives sunset.jpg.
        var fileName = URLUtil.guessFileName(downloadFileURL, null, null)
        if (fileName == null || fileName.length <= 0) {
            // A fallback name is the current epoch milliseconds plus .jpg, so it will almost never
            // match an existing file and is downloaded fresh each time.
            fileName = System.currentTimeMillis().toString() + ".jpg"
        }
        val destinationFilePath = File(destinationDir, fileName).absolutePath

        // The existence check acts as a cache: the same file name in the same target folder skips
        // the network entirely and goes to the else branch.
        if (!File(destinationFilePath).exists()) {

            // The dialog is created before the request is queued and is hidden in both the
            // completion and failure callbacks.
            val progressDialog = CustomProgressDialog.showProgressHorizontal(context, statusMsg)

            // Each call gets its own manager, which is released in both end callbacks; onProgress
            // does not release it.
            val downloadManager = ThinDownloadManager()

            val downloadUri = Uri.parse(downloadFileURL)
            // Parsing a plain absolute path gives a Uri with no scheme whose path is the
            // destination file path.
            val destinationUri = Uri.parse(destinationFilePath)
            val downloadRequest = DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.IMMEDIATE)
                .setStatusListener(object : DownloadStatusListenerV1 {
                    override fun onDownloadComplete(downloadRequest: DownloadRequest?) {
                        // The cast below throws ClassCastException when the context is not an
                        // activity; the follow-up work is posted with runOnUiThread so toasts and
                        // file actions run on the main thread.
                        downloadManager.release()

                        CustomProgressDialog.hideProgress(progressDialog)

                        (context as AppCompatActivity).runOnUiThread {
                            // There is no else branch, so an unknown action code finishes silently
                            // after saving into the cache directory.
                            when (actionType) {
                                ActionConstants.ActionDownload -> {
                                    val msg =
                                        context.getString(R.string.msg_wallpaper_downloaded)
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

                                    // Only a fresh download calls addImageGallery; the branch for
                                    // an existing file shows the toast alone.
                                    FileUtils.addImageGallery(context, File(destinationFilePath))
                                }
                                ActionConstants.ActionSetAs -> {
                                    FileUtils.setAsWallpaper(context, destinationFilePath)
                                }
                                ActionConstants.ActionAddToCollection -> {
                                    val msg =
                                        context.getString(R.string.msg_wallpaper_added_to_collection)
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

                                    // Sticky posting keeps the latest event of each type, so
                                    // subscribers that register later still receive these refresh
                                    // events.
                                    EventBus.getDefault().postSticky(RefreshCollectionEvent())
                                    EventBus.getDefault()
                                        .postSticky(RefreshWallpaperListByCollectionEvent())
                                }
                            }
                        }

                    }

                    override fun onDownloadFailed(
                        downloadRequest: DownloadRequest?,
                        errorCode: Int,
                        errorMessage: String?
                    ) {
                        // On failure the user sees a toast; errorCode and errorMessage are not
                        // used.
                        downloadManager.release()

                        CustomProgressDialog.hideProgress(progressDialog)

                        (context as AppCompatActivity).runOnUiThread {
                            val msg = context.getString(R.string.msg_downloading_failed)
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onProgress(
                        downloadRequest: DownloadRequest?,
                        totalBytes: Long,
                        downloadedBytes: Long,
                        progress: Int
                    ) {
                        (context as AppCompatActivity).runOnUiThread {
                            // Each progress update is posted to the UI thread before it is set on
                            // the dialog.
                            progressDialog.progress = progress
                        }
                    }
                })

            // Queuing returns at once; the outcome arrives only through the listener above.
            downloadManager.add(downloadRequest)
        } else {
            // This branch uses the existing file without downloading. For ActionDownload it only
            // shows the toast; addImageGallery is not called here.
            when (actionType) {
                ActionConstants.ActionDownload -> {
                    val msg = context.getString(R.string.msg_wallpaper_downloaded)
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                }
                ActionConstants.ActionSetAs -> {
                    FileUtils.setAsWallpaper(context, destinationFilePath)
                }
                ActionConstants.ActionAddToCollection -> {
                    val msg = context.getString(R.string.msg_wallpaper_added_to_collection)
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

                    EventBus.getDefault().postSticky(RefreshCollectionEvent())
                    EventBus.getDefault().postSticky(RefreshWallpaperListByCollectionEvent())
                }
            }
        }
    }
}
