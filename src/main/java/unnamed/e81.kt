package unnamed

import com.velvonor.file.explorer.reconstruction.downloader.DownloaderForegroundService
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * After the system's time limit stopped a downloader service: unless a newer service has started
 * since (serviceId), the downloads it hosted are paused, as nothing keeps them in the foreground.
 */
class e81(
    private val serviceId: Int,
    private val service: DownloaderForegroundService,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (DownloaderForegroundService.idCounter.get() != serviceId) return
        val manager = service.manager
        for (task in manager.getTasks()) {
            if (task.origin is ServiceOrigin && task.status == DownloadTask.STATUS_RUNNING) {
                manager.pause(task.info)
            }
        }
    }
}
