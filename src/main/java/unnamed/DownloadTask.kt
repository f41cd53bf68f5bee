package unnamed

import com.velvonor.downloader.DownloadProgress
import com.velvonor.downloader.http.HttpDownloadTaskExtra
import download.DownloadInfo

/** A download as the manager runs it: what it is, who started it, its status, parts and progress. */
class DownloadTask(
    @JvmField val info: DownloadInfo,
    @JvmField val origin: Any,
    @JvmField val extra: HttpDownloadTaskExtra
) {
    @JvmField
    @Volatile
    var status: Int = STATUS_PENDING

    @JvmField
    @Volatile
    var progress: DownloadProgress = DownloadProgress(0, -1)

    /** Why the last run failed (status STATUS_FAILED). */
    @JvmField
    @Volatile
    var error: Exception? = null

    /** Empty until the first response tells whether the server serves ranges. */
    @JvmField
    @Volatile
    var parts: List<DownloadPart> = emptyList()

    /** Whether the server answered the first Range request with 206. */
    @JvmField
    @Volatile
    var ranged: Boolean = false

    companion object {
        const val STATUS_PENDING = 10
        const val STATUS_RUNNING = 20
        const val STATUS_PAUSED = 30
        const val STATUS_FAILED = 40
        const val STATUS_COMPLETED = 50
        const val STATUS_CANCELED = 60
    }
}
