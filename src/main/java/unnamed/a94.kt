package unnamed

import com.velvonor.file.explorer.reconstruction.downloader.DownloadNotifier
import com.velvonor.file.explorer.reconstruction.downloader.DownloaderForegroundService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

/**
 * The downloader service's foreground refresh (kind 0). After a short wait, unless a newer change
 * came (generation), every download the service hosts shows its state in its notification; with
 * none left running the service stops for this start id.
 */
class a94(
    private val service: DownloaderForegroundService,
    private val generation: Int,
    private val startId: Int,
    completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(REFRESH_DELAY)
        if (generation != service.updateCount.get()) return
        var active = false
        for (task in service.manager.getTasks()) {
            if (task.origin !is ServiceOrigin) continue
            DownloadNotifier.notify(service, task)
            if (task.status == DownloadTask.STATUS_RUNNING || task.status == DownloadTask.STATUS_PENDING) {
                active = true
            }
        }
        if (!active) {
            service.stopSelf(startId)
        }
    }

    companion object {
        const val REFRESH_DELAY = 500L
    }
}
