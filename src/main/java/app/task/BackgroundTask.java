package app.task;

import java.util.concurrent.atomic.AtomicLong;

import app.os.CancelChecker;
import app.progress.ProgressInfo;
import app.tasks.TaskStore;
import app.concurrent.BackgroundExecutor;

/**
 * A task that runs doInBackground on the background executor, is listed in TaskStore while it
 * runs, and reports its progress and result to its observer.
 */
public abstract class BackgroundTask {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    public final long taskId = NEXT_ID.getAndIncrement();
    public final Object params;
    public final CancelChecker cancelSignal = new CancelChecker();
    public ProgressObserver<ProgressInfo, Boolean> observer;
    private volatile boolean done;

    protected BackgroundTask(Object params) {
        this.params = params;
    }

    /** Returns the result; anything but Boolean.TRUE counts as a failure. */
    public abstract Object doInBackground() throws Throwable;

    public String getTitle() {
        return null;
    }

    public void start() {
        TaskStore.add(this);
        BackgroundExecutor.execute(() -> {
            Object result = null;
            Throwable error = null;
            try {
                result = doInBackground();
            } catch (Throwable t) {
                error = t;
            } finally {
                onFinished();
            }
            ProgressObserver<ProgressInfo, Boolean> observer = this.observer;
            if (observer != null) {
                observer.onResult(Boolean.TRUE.equals(result) ? Boolean.TRUE : null, error);
            }
        });
    }

    public void cancel() {
        cancelSignal.cancel();
    }

    public boolean isCancelled() {
        return cancelSignal.isCanceled();
    }

    public void publishProgress(ProgressInfo progress) {
        ProgressObserver<ProgressInfo, Boolean> observer = this.observer;
        if (observer != null) {
            observer.onProgress(progress);
        }
    }

    /** Marks the task done and drops it from TaskStore; safe to call more than once. */
    public void onFinished() {
        done = true;
        TaskStore.remove(taskId);
    }

    public boolean isDone() {
        return done;
    }

    public static BackgroundTask findById(long taskId) {
        return TaskStore.find(taskId);
    }
}
