// A small stand-in for HandlePathOz (br.com.onimur.handlepathoz), which isn't served by any
// registry here, written from its callers.
package br.com.onimur.handlepathoz

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.Executors

import br.com.onimur.handlepathoz.model.PathOz

/**
 * Turns picked URIs into readable file paths on a background thread. A content:// URI is copied
 * into a temporary folder in the cache, which deleteTemporaryFiles empties.
 */
class HandlePathOz(
    private val context: Context,
    private val listener: HandlePathOzListener.MultipleUri
) {
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val temporaryDir = File(context.cacheDir, "handlepathoz")
    private var isDestroyed = false
    // Each copy gets its own numbered folder, so two files with the same display name never
    // overwrite each other. Only the executor thread touches it.
    private var copyCount = 0

    fun getListRealPath(uris: List<Uri>) {
        executor.execute {
            val result = try {
                Pair(uris.map { PathOz(it, realPath(it)) }, null)
            } catch (e: Exception) {
                Pair(emptyList<PathOz>(), e)
            }
            mainHandler.post {
                if (!isDestroyed) {
                    listener.onRequestHandlePathOz(result.first, result.second)
                }
            }
        }
    }

    fun deleteTemporaryFiles() {
        temporaryDir.deleteRecursively()
    }

    /** Callbacks that have not been delivered yet are dropped. */
    fun onDestroy() {
        isDestroyed = true
        executor.shutdown()
    }

    private fun realPath(uri: Uri): String = when (uri.scheme) {
        ContentResolver.SCHEME_FILE -> uri.path ?: throw FileNotFoundException(uri.toString())
        ContentResolver.SCHEME_CONTENT -> copyToTemporaryFile(uri).absolutePath
        else -> throw IllegalArgumentException("Unsupported uri: $uri")
    }

    private fun copyToTemporaryFile(uri: Uri): File {
        val dir = File(temporaryDir, (copyCount++).toString())
        dir.mkdirs()
        val file = File(dir, displayName(uri) ?: generatedName(uri))
        val input = context.contentResolver.openInputStream(uri)
            ?: throw FileNotFoundException(uri.toString())
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }

    // The extension comes from the MIME type, so the copy is still recognised as an image.
    private fun generatedName(uri: Uri): String {
        val extension = context.contentResolver.getType(uri)
            ?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
        return System.currentTimeMillis().toString() + if (extension != null) ".$extension" else ""
    }

    // Only the last path segment is kept, so a display name can never point outside the folder.
    private fun displayName(uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
            ?.let { File(it).name }
            ?.takeIf { it.isNotEmpty() }
}
