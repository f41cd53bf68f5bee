package app.task;

/**
 * Told of a background task's progress and, once it ends, of its result (null when it failed or
 * was cancelled) and of the error that ended it, if any. Called on the task's thread.
 */
public interface ProgressObserver<P, R> {
    void onProgress(P progress);

    void onResult(R result, Throwable error);
}
