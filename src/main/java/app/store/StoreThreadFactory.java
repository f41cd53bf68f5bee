/*
 * Gives every thread it makes the name FileStore.THREAD_NAME, which is exactly what
 * FileStore.checkWorkerThread tests for.
 */
package app.store;

import java.util.concurrent.ThreadFactory;

public final class StoreThreadFactory implements ThreadFactory {
    public static final StoreThreadFactory INSTANCE = new StoreThreadFactory();

    @Override
    public final Thread newThread(final Runnable r) {
        FileStore store = FileStore.INSTANCE;
        return new Thread(r, FileStore.THREAD_NAME);
    }
}
