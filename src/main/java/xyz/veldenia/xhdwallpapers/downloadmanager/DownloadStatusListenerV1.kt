package xyz.veldenia.xhdwallpapers.downloadmanager

/** Every callback arrives on the main thread. */
interface DownloadStatusListenerV1 {
    fun onDownloadComplete(downloadRequest: DownloadRequest?)

    // errorCode is the HTTP status, or a negative code when the download could not run at all.
    fun onDownloadFailed(downloadRequest: DownloadRequest?, errorCode: Int, errorMessage: String?)

    // progress is a percentage, and 0 while totalBytes is unknown (-1).
    fun onProgress(downloadRequest: DownloadRequest?, totalBytes: Long, downloadedBytes: Long, progress: Int)
}
