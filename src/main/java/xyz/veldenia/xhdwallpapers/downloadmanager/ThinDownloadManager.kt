/*
 * add wraps each request in a DownloadTask with a rising id and hands it to a single-thread
 * executor whose priority queue orders waiting tasks by request priority, then by id, so equal
 * priorities run first come, first served. On that thread the task streams the response body into
 * the temporary file and reports progress, failure or completion to the request's listener through
 * a main-thread Handler.
 */
package xyz.veldenia.xhdwallpapers.downloadmanager

import android.os.Handler
import android.os.Looper

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Downloads one request at a time over HTTP. Each file is written next to its destination with a
 * ".tmp" suffix and renamed only on success, so a failed download leaves no file behind.
 */
class ThinDownloadManager {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The comparator casts each Runnable to DownloadTask, so only DownloadTask instances can be
     * queued.
     */
    private val executor = ThreadPoolExecutor(
        1, 1, 0L, TimeUnit.MILLISECONDS,
        PriorityBlockingQueue<Runnable>(11, compareByDescending<Runnable> { (it as DownloadTask).request.priority }
            .thenBy { (it as DownloadTask).id })
    )
    private var lastId = 0

    /** Queues the request and returns its download id. */
    fun add(request: DownloadRequest): Int {
        val id = ++lastId
        executor.execute(DownloadTask(id, request))
        return id
    }

    /** Running and queued downloads still finish; nothing can be added afterwards. */
    fun release() {
        executor.shutdown()
    }

    private inner class DownloadTask(val id: Int, val request: DownloadRequest) : Runnable {
        override fun run() {
            val listener = request.listener
            var connection: HttpURLConnection? = null
            var temporaryFile: File? = null
            try {
                // A missing destination is thrown as an IOException so the catch reports it like
                // any other failure.
                val destinationFile = File(request.destination?.path ?: throw IOException("No destination"))
                connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                val statusCode = connection.responseCode
                // A non-2xx status such as 404 reports the server's code and message and writes no
                // file; finally still disconnects.
                if (statusCode !in 200..299) {
                    val message = connection.responseMessage
                    mainHandler.post { listener?.onDownloadFailed(request, statusCode, message) }
                    return
                }
                // contentLengthLong needs API 24, so the header is read directly.
                val totalBytes = connection.getHeaderField("Content-Length")?.toLongOrNull() ?: -1L
                destinationFile.parentFile?.mkdirs()
                temporaryFile = File(destinationFile.path + ".tmp")
                var downloadedBytes = 0L
                var lastProgress = -1
                connection.inputStream.use { input ->
                    temporaryFile.outputStream().use { output ->
                        val buffer = ByteArray(8 * 1024)
                        var count = input.read(buffer)
                        while (count >= 0) {
                            output.write(buffer, 0, count)
                            downloadedBytes += count
                            // For example, 524,288 of 2,097,152 bytes gives 524288 * 100 / 2097152
                            // = 25; without Content-Length every chunk reports 0, so only the
                            // first is posted.
                            val progress = if (totalBytes > 0) (downloadedBytes * 100 / totalBytes).toInt() else 0
                            // Only changes are posted, so the main thread is not flooded.
                            if (progress != lastProgress) {
                                lastProgress = progress
                                // Copied into a val so the posted lambda reports the count at this
                                // moment rather than a later one.
                                val bytes = downloadedBytes
                                mainHandler.post { listener?.onProgress(request, totalBytes, bytes, progress) }
                            }
                            count = input.read(buffer)
                        }
                    }
                }
                if (!temporaryFile.renameTo(destinationFile)) {
                    throw IOException("Could not move the download to $destinationFile")
                }
                mainHandler.post { listener?.onDownloadComplete(request) }
            } catch (e: Exception) {
                // Removes a partly written file, if one was created; the destination file is left
                // untouched.
                temporaryFile?.delete()
                mainHandler.post { listener?.onDownloadFailed(request, ERROR_DOWNLOAD_FAILED, e.message) }
            } finally {
                connection?.disconnect()
            }
        }
    }

    private companion object {
        const val TIMEOUT_MILLIS = 30_000
        const val ERROR_DOWNLOAD_FAILED = -1
    }
}
