package unnamed

import com.velvonor.file.explorer.reconstruction.downloader.DownloaderForegroundService
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * A command sent to the downloader service (kind 21): the action named in extra_command_action,
 * on the download whose id is extra_task_id. Retry and resume both go through resume.
 */
class us2(
    private val service: DownloaderForegroundService,
    private val taskId: String,
    private val action: String,
    completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val manager = service.manager
        val info = manager.getTask(taskId)?.info ?: return
        when (action) {
            "com.velvonor.file.explorer.action.downloader.ACTION_PAUSE" -> manager.pause(info)
            "com.velvonor.file.explorer.action.downloader.ACTION_RETRY",
            "com.velvonor.file.explorer.action.downloader.ACTION_RESUME" -> manager.resume(info)
            "com.velvonor.file.explorer.action.downloader.ACTION_CANCEL" -> manager.cancel(info)
        }
    }
}
