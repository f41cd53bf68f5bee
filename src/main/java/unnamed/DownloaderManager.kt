package unnamed

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.SystemClock
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import com.velvonor.downloader.DownloadProgress
import com.velvonor.downloader.http.HttpDownloadTask
import com.velvonor.downloader.http.HttpDownloadTaskExtra
import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.reconstruction.downloader.DownloadNotifier
import com.velvonor.file.explorer.reconstruction.downloader.DownloaderForegroundService
import download.DownloadInfo
import okhttp3.OkHttpClient
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * The downloader: keeps the downloads of this process, runs each on a background thread through
 * HttpDownloadTask, and tells its listeners of status changes and progress. Pause and cancel stop a
 * run; resume (and retry) starts it again from what its parts hold; cancel also deletes the file.
 */
class DownloaderManager {
    @JvmField
    val listeners = CopyOnWriteArrayList<DownloadListener>()

    private val tasks = ConcurrentHashMap<String, DownloadTask>()
    private val runs = ConcurrentHashMap<String, Pair<HttpDownloadTask, Future<*>>>()
    private val lastProgress = ConcurrentHashMap<String, Long>()
    private val executor = Executors.newCachedThreadPool()
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    fun getTask(id: String): DownloadTask? = tasks[id]

    fun getTasks(): List<DownloadTask> = tasks.values.toList()

    /** Starts fetching url into a new file in dir, named after the URL. */
    @JvmOverloads
    fun download(url: String, dir: File, origin: Any, extra: HttpDownloadTaskExtra = HttpDownloadTaskExtra()): DownloadTask {
        dir.mkdirs()
        val file = newFile(dir, URLUtil.guessFileName(url, null, null))
        val task = DownloadTask(DownloadInfo(UUID.randomUUID().toString(), url, file.path), origin, extra)
        tasks[task.info.id] = task
        start(task)
        return task
    }

    fun pause(info: DownloadInfo) {
        val task = tasks[info.id] ?: return
        if (task.status != DownloadTask.STATUS_RUNNING && task.status != DownloadTask.STATUS_PENDING) return
        // Paused before the run stops, so its end is not taken for a failure; told once the parts stopped writing.
        task.status = DownloadTask.STATUS_PAUSED
        runs[info.id]?.first?.stop()
        awaitRun(info.id)
        updateProgress(task)
        setStatus(task, DownloadTask.STATUS_PAUSED)
    }

    fun resume(info: DownloadInfo) {
        val task = tasks[info.id] ?: return
        if (task.status != DownloadTask.STATUS_PAUSED && task.status != DownloadTask.STATUS_FAILED) return
        awaitRun(info.id)
        start(task)
        // The service may have stopped once nothing ran: it comes back, and with it the download's notification.
        if (task.origin is ServiceOrigin) {
            val context = FileApp.instance
            ContextCompat.startForegroundService(context, Intent(context, DownloaderForegroundService::class.java))
        }
    }

    fun cancel(info: DownloadInfo) {
        val task = tasks.remove(info.id) ?: return
        task.status = DownloadTask.STATUS_CANCELED
        runs[info.id]?.first?.stop()
        awaitRun(info.id)
        File(info.path).delete()
        listeners.forEach { it.onTaskChanged(task) }
        // The service's refresh no longer sees a removed download, so its notification goes here.
        if (task.origin is ServiceOrigin) DownloadNotifier.notify(FileApp.instance, task)
    }

    private fun start(task: DownloadTask) {
        task.error = null
        setStatus(task, DownloadTask.STATUS_RUNNING)
        val run = HttpDownloadTask(task, client) { progress(task) }
        val future = FutureTask<Unit>({
            try {
                run.run()
                if (task.status == DownloadTask.STATUS_RUNNING) {
                    updateProgress(task)
                    setStatus(task, DownloadTask.STATUS_COMPLETED)
                }
            } catch (e: Exception) {
                if (task.status == DownloadTask.STATUS_RUNNING) {
                    task.error = e
                    setStatus(task, DownloadTask.STATUS_FAILED)
                }
            }
        }, Unit)
        runs[task.info.id] = Pair(run, future)
        executor.execute(future)
    }

    /** Waits until the last run of a download has stopped, so that no two runs write its file. */
    private fun awaitRun(id: String) {
        val run = runs.remove(id) ?: return
        try {
            run.second.get()
        } catch (e: Exception) {
        }
    }

    private fun setStatus(task: DownloadTask, status: Int) {
        task.status = status
        listeners.forEach { it.onTaskChanged(task) }
    }

    private fun updateProgress(task: DownloadTask) {
        val parts = task.parts
        val total = if (parts.isNotEmpty() && parts.all { it.end >= 0 }) parts.last().end + 1 else -1L
        task.progress = DownloadProgress(parts.sumOf { it.downloaded }, total, parts)
    }

    /** Progress reaches the listeners at most every PROGRESS_INTERVAL ms. */
    private fun progress(task: DownloadTask) {
        updateProgress(task)
        val now = SystemClock.uptimeMillis()
        val last = lastProgress[task.info.id]
        if (last != null && now - last < PROGRESS_INTERVAL) return
        lastProgress[task.info.id] = now
        listeners.forEach { it.onTaskProgress(task) }
    }

    private fun newFile(dir: File, name: String): File {
        val dot = name.lastIndexOf('.').takeIf { it > 0 } ?: name.length
        var file = File(dir, name)
        var n = 1
        while (!file.createNewFile()) {
            file = File(dir, name.substring(0, dot) + " (" + n++ + ")" + name.substring(dot))
        }
        return file
    }

    companion object {
        const val PROGRESS_INTERVAL = 200L

        private val shared by lazy { DownloaderManager() }

        @JvmStatic
        fun getInstance(): DownloaderManager = shared

        @JvmStatic
        fun addListener(manager: DownloaderManager, listener: DownloadListener) {
            manager.listeners.add(listener)
        }

        /**
         * Downloads url into the Download folder of the primary storage, kept in the foreground and
         * notified by DownloaderForegroundService.
         */
        @JvmStatic
        fun startDownload(context: Context, url: String): DownloadTask {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val task = getInstance().download(url, dir, ServiceOrigin)
            ContextCompat.startForegroundService(context, Intent(context, DownloaderForegroundService::class.java))
            return task
        }
    }
}
