/*
 * Shows one task's notification under an id taken from the task id. The builder creates the
 * low-importance channel on first use (API 26 and up), showProgress posts an ongoing percentage
 * bar, and showResult posts under the same id, replacing the bar. cancel removes it.
 */
package app.task;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velvonor.file.explorer.FileApp;

import app.progress.ProgressInfo;

/**
 * The notification of one task, under the task's id: progress while it runs, then its result.
 */
public class TaskNotification {
    private static final String CHANNEL_ID = "file_tasks";

    public final int id;
    public final String summary;

    public TaskNotification(long taskId, String summary) {
        // The cast keeps the low 32 bits of the id, so task ids counting up from 1 map to the same
        // number (7 stays 7) up to Integer.MAX_VALUE.
        this.id = (int) taskId;
        this.summary = summary;
    }

    private NotificationCompat.Builder builder(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when missing, so later calls reuse it; below API 26 there
        // are no channels and the id alone is passed.
        if (Build.VERSION.SDK_INT >= 26 && manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Tasks", NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentText(summary);
    }

    public void showProgress(ProgressInfo info) {
        Context context = FileApp.instance;
        // For example, 50 of 200 bytes gives 50 * 100 / 200 = 25 percent; a totalLength of 0
        // yields 0 and avoids dividing by zero.
        int percent = info.totalLength > 0 ? (int) (info.totalProgress * 100 / info.totalLength) : 0;
        NotificationCompat.Builder builder = builder(context)
                .setContentTitle(info.taskName)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, percent, info.status == 0);
        notify(context, builder);
    }

    /**
     * Same id as the progress bar, so the result replaces it. It is not ongoing, and a tap
     * dismisses it.
     */
    public void showResult(String text, boolean success) {
        Context context = FileApp.instance;
        NotificationCompat.Builder builder = builder(context)
                .setContentTitle(text)
                .setSmallIcon(success ? android.R.drawable.stat_sys_download_done
                        : android.R.drawable.stat_notify_error)
                .setAutoCancel(true);
        notify(context, builder);
    }

    public void cancel() {
        NotificationManagerCompat.from(FileApp.instance).cancel(id);
    }

    private void notify(Context context, NotificationCompat.Builder builder) {
        try {
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException ignored) {
            // No permission to post notifications; the dialog and the floating card still show it.
        }
    }
}
