/*
 * Runs background work through one BackupRunner shared by every worker instance, handing it the
 * worker itself and returning its Result unchanged.
 */
package com.velvonor.file.explorer.backup

import android.content.Context
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.BackupRunner

class FileBackupWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        try {
            // Any exception from the runner propagates once the finally block has run.
            return backupRunner.run(this)
        } finally {
            // Queries the stop reason once the work has been stopped; the value is not used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && isStopped) {
                stopReason
            }
        }
    }

    /**
     * Companion fields belong to the class rather than to each worker, so they outlive individual
     * work runs.
     */
    companion object {
        @JvmField
        val backupRunner = BackupRunner()

        @JvmField
        val running = AtomicBoolean(false)

        /**
         * Keeps paths in insertion order and ignores duplicate additions.
         */
        @JvmField
        val pendingFiles = LinkedHashSet<String>()
    }

}
