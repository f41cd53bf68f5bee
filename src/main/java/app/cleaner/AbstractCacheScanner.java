/*
 * Shared state for the scanners: a running byte total and an optional listener that receives
 * start, progress and finish callbacks.
 */
package app.cleaner;

import app.concurrent.BackgroundExecutor;

public abstract class AbstractCacheScanner implements CacheScanner2 {
    public long totalSize = 0;
    public ScanListener listener;

    public void notifyListener() {
        if (listener != null) {
            Runnable dispatchRunnable = () -> listener.onFinish();
            // Posted with zero delay, so onFinish runs on the handler's looper thread.
            BackgroundExecutor.handler.postDelayed(dispatchRunnable, 0L);
        }
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }
}
