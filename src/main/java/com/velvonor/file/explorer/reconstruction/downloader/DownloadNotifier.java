/*
 * Builds or removes the notification for one download task, according to the task's status. Each
 * call rebuilds the notification from scratch under an id derived from the download's id, so a new
 * call replaces the one before it. Completed tasks get a tap target that opens the file's path in
 * DocumentsActivity. Paused, failed and running tasks get action buttons whose broadcasts carry
 * the task's download info to the receiver.
 */
package com.velvonor.file.explorer.reconstruction.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velvonor.downloader.DownloadProgress;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.tools.downloader.ui.DownloaderActionReceiver;

import java.io.File;

import unnamed.DownloadTask;

/**
 * One notification per download on the downloader channel: progress with Pause and Cancel while it
 * runs, Resume or Retry (with the failure's message) and Cancel when it stopped, and a tap that
 * opens the file once it is complete. The actions are broadcasts to DownloaderActionReceiver.
 */
public final class DownloadNotifier {

    public static final String CHANNEL_ID = "downloader_runtime";
    public static final String ACTION_PAUSE = "com.velvonor.file.explorer.action.downloader.ACTION_PAUSE";
    public static final String ACTION_RESUME = "com.velvonor.file.explorer.action.downloader.ACTION_RESUME";
    public static final String ACTION_RETRY = "com.velvonor.file.explorer.action.downloader.ACTION_RETRY";
    public static final String ACTION_CANCEL = "com.velvonor.file.explorer.action.downloader.ACTION_CANCEL";

    private DownloadNotifier() {
    }

    /**
     * A given download id always maps to the same notification id, so notify updates in place, and
     * cancel removes the right notification.
     */
    public static int notificationId(DownloadTask task) {
        return task.info.getId().hashCode();
    }

    public static void notify(Context context, DownloadTask task) {
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        // A canceled task removes its notification and returns before any builder is made.
        if (task.status == DownloadTask.STATUS_CANCELED) {
            nm.cancel(notificationId(task));
            return;
        }
        // The title is the last segment of the download path, for example "report.pdf" from a path
        // ending in /Download/report.pdf.
        String name = new File(task.info.getPath()).getName();
        // setOnlyAlertOnce keeps the frequent progress updates from sounding or vibrating again
        // after the first one.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(name)
                .setOnlyAlertOnce(true);
        DownloadProgress progress = task.progress;
        switch (task.status) {
            // The content intent uses the notification id as its request code, so each download's
            // open intent is separate; FLAG_UPDATE_CURRENT refreshes its extras if one already
            // exists.
            case DownloadTask.STATUS_COMPLETED:
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentText(context.getString(R.string.downloader_status_completed))
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(context, notificationId(task),
                                DocumentsActivity.buildIntent(context, task.info.getPath(), null),
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                break;
            case DownloadTask.STATUS_PAUSED:
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentText(context.getString(R.string.downloader_status_paused))
                        .addAction(0, context.getString(R.string.downloader_action_resume),
                                action(context, task, ACTION_RESUME))
                        .addAction(0, context.getString(R.string.cancel),
                                action(context, task, ACTION_CANCEL));
                break;
            case DownloadTask.STATUS_FAILED:
                // The message may be null, either when there is no error or when the error has
                // none; it is still passed as the format argument of the failed text.
                String message = task.error != null ? task.error.getMessage() : null;
                builder.setSmallIcon(android.R.drawable.stat_notify_error)
                        .setContentText(context.getString(R.string.downloader_status_failed, message))
                        .addAction(0, context.getString(R.string.downloader_action_retry),
                                action(context, task, ACTION_RETRY))
                        .addAction(0, context.getString(R.string.cancel),
                                action(context, task, ACTION_CANCEL));
                break;
            // Every status not handled above shows as downloading: an ongoing notification with a
            // progress bar and Pause and Cancel buttons.
            default:
                // Percent is downloaded × 100 / total; for example, 512 of 2048 bytes gives 25. A
                // total of zero or less gives 0 and an indeterminate bar.
                int percent = progress.getTotalBytes() > 0
                        ? (int) (progress.getDownloadedBytes() * 100 / progress.getTotalBytes()) : 0;
                builder.setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentText(context.getString(R.string.downloader_status_downloading))
                        .setOngoing(true)
                        .setProgress(100, percent, progress.getTotalBytes() <= 0)
                        .addAction(0, context.getString(R.string.downloader_action_pause),
                                action(context, task, ACTION_PAUSE))
                        .addAction(0, context.getString(R.string.cancel),
                                action(context, task, ACTION_CANCEL));
                break;
        }
        nm.notify(notificationId(task), builder.build());
    }

    private static PendingIntent action(Context context, DownloadTask task, String action) {
        Intent intent = new Intent(context, DownloaderActionReceiver.class)
                .setAction(action)
                .putExtra("extra_download_info", task.info);
        // The request code hashes the action together with the download id, so the Pause and
        // Cancel buttons of one download, and the buttons of different downloads, each keep their
        // own PendingIntent. The receiver reads the info under the "extra_download_info" key.
        return PendingIntent.getBroadcast(context, (action + task.info.getId()).hashCode(), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
