package unnamed

/** Hears of a download's status changes and, while it runs, of its progress. */
interface DownloadListener {
    fun onTaskChanged(state: DownloadTask)

    fun onTaskProgress(state: DownloadTask)
}
