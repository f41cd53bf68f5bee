package unnamed

import androidx.work.ListenableWorker
import com.velvonor.file.explorer.backup.FileBackupWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.FileUtils
import java.io.File
import java.io.IOException

/**
 * One backup run: each bucket that is due copies the chosen folders or albums of its type into its
 * folder on its storage root (an album keeps only the media of that type). A file whose copy has its
 * size and is not older is unchanged and is not copied again. Only one run at a time; a run with a
 * failed copy asks to be retried.
 */
class BackupRunner {

    suspend fun run(worker: ListenableWorker): ListenableWorker.Result = withContext(Dispatchers.IO) {
        if (!FileBackupWorker.running.compareAndSet(false, true)) {
            return@withContext ListenableWorker.Result.success()
        }
        try {
            val store = BackupStore(worker.applicationContext)
            val now = System.currentTimeMillis()
            var failed = false
            for (bucket in store.buckets()) {
                if (bucket.period > 0 && now - store.lastBackup(bucket) < bucket.period * DAY) continue
                val folder = File(File(bucket.uri.path ?: continue), bucket.label ?: DEFAULT_FOLDER)
                var copied = true
                for (entry in store.entries()) {
                    if (entry.type != bucket.type) continue
                    val source = File(entry.path)
                    copied = backup(source, File(folder, source.name), bucket.type) && copied
                }
                if (copied) store.setLastBackup(bucket, now) else failed = true
            }
            if (failed) ListenableWorker.Result.retry() else ListenableWorker.Result.success()
        } finally {
            FileBackupWorker.pendingFiles.clear()
            FileBackupWorker.running.set(false)
        }
    }

    /** Copies the new and changed files of source into target; false when one could not be copied. */
    private fun backup(source: File, target: File, type: Int): Boolean {
        val changed = source.walkTopDown()
            .filter { it.isFile && matches(it, type) }
            .filter {
                val copy = File(target, it.relativeTo(source).path)
                !(copy.isFile && copy.length() == it.length() && copy.lastModified() >= it.lastModified())
            }
            .toList()
        synchronized(FileBackupWorker.pendingFiles) {
            changed.forEach { FileBackupWorker.pendingFiles.add(it.path) }
        }
        var ok = true
        for (file in changed) {
            val copy = File(target, file.relativeTo(source).path)
            try {
                file.copyTo(copy, overwrite = true)
                copy.setLastModified(file.lastModified())
            } catch (e: IOException) {
                ok = false
            }
            synchronized(FileBackupWorker.pendingFiles) { FileBackupWorker.pendingFiles.remove(file.path) }
        }
        return ok
    }

    private fun matches(file: File, type: Int): Boolean {
        val mime = FileUtils.getFileMimeType(file)
        return when (type) {
            1 -> mime.startsWith("video/")
            2 -> mime.startsWith("image/")
            3 -> mime.startsWith("audio/")
            else -> true
        }
    }

    companion object {
        const val DAY = 24 * 60 * 60 * 1000L
        const val DEFAULT_FOLDER = "Backup"
    }
}
