package unnamed

import com.velvonor.file.explorer.reconstruction.downloader.DownloadNotifier
import com.velvonor.file.explorer.reconstruction.downloader.DownloaderForegroundService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.coroutines.Continuation

/**
 * The downloader service's progress loop (kind 24): while the service lives, the notification of
 * each running download it hosts shows its progress, once a second.
 */
class i2(
    private val service: DownloaderForegroundService,
    completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            for (task in service.manager.getTasks()) {
                if (task.origin is ServiceOrigin && task.status == DownloadTask.STATUS_RUNNING) {
                    DownloadNotifier.notify(service, task)
                }
            }
            delay(1000)
        }
    }
}
