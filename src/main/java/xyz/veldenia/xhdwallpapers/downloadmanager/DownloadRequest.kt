package xyz.veldenia.xhdwallpapers.downloadmanager

import android.net.Uri

/** The destination Uri's path is the target file path. */
class DownloadRequest(internal val uri: Uri) {

    // Waiting requests of one manager start in this order, highest first.
    enum class Priority { LOW, NORMAL, HIGH, IMMEDIATE }

    internal var destination: Uri? = null
    internal var priority = Priority.NORMAL
    internal var listener: DownloadStatusListenerV1? = null

    fun setDestinationURI(destinationUri: Uri): DownloadRequest {
        destination = destinationUri
        return this
    }

    fun setPriority(priority: Priority): DownloadRequest {
        this.priority = priority
        return this
    }

    fun setStatusListener(listener: DownloadStatusListenerV1): DownloadRequest {
        this.listener = listener
        return this
    }
}
