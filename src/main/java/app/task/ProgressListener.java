package app.task;

import android.os.Parcel;

import app.progress.ProgressInfo;
import app.concurrent.BackgroundExecutor;

/**
 * Observes a CopyTask: works out speed and time left, keeps the notification current and hands
 * each step to the main thread (ProgressRunnable), where the progress dialog or the floating card
 * shows it. The result goes to ResultRunnable on success, or to ProgressRunnable as a failure.
 */
public class ProgressListener implements ProgressObserver<ProgressInfo, Boolean> {
    /** Steps closer together than this are not shown, except changes of status. */
    private static final long MIN_INTERVAL_MS = 200L;

    public CopyTask task;
    public boolean cut;
    public String actionLabel;
    public TaskNotification notification;
    public long startTime;
    /** The last step handed to the main thread; a copy, so the worker can go on changing its own. */
    public volatile ProgressInfo progress;
    public Throwable error;
    private long lastPostTime;
    private int lastStatus = -1;

    @Override
    public void onProgress(ProgressInfo info) {
        long now = System.currentTimeMillis();
        if (info.status == lastStatus && now - lastPostTime < MIN_INTERVAL_MS) {
            return;
        }
        lastStatus = info.status;
        lastPostTime = now;
        // Bytes per second since the start, and the seconds left at that speed.
        long elapsed = now - startTime;
        if (startTime > 0 && elapsed > 0) {
            info.speed = info.totalProgress * 1000L / elapsed;
            info.leftTime = info.speed > 0 ? (info.totalLength - info.totalProgress) / info.speed : 0;
        }
        progress = copyOf(info);
        if (notification != null) {
            notification.showProgress(progress);
        }
        BackgroundExecutor.post(new ProgressRunnable(this, 0));
    }

    @Override
    public void onResult(Boolean result, Throwable error) {
        this.error = error;
        if (Boolean.TRUE.equals(result)) {
            BackgroundExecutor.post(new ResultRunnable(this, 0));
        } else if (task.isCancelled()) {
            BackgroundExecutor.post(new ProgressRunnable(this, 3));
        } else {
            BackgroundExecutor.post(new ProgressRunnable(this, 2));
        }
    }

    public static ProgressInfo copyOf(ProgressInfo info) {
        Parcel parcel = Parcel.obtain();
        try {
            info.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new ProgressInfo(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
