package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The shared background pool and the main-thread handler.
 */
public class BackgroundExecutor {
    public static final Executor executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());
    public static final Handler handler = new Handler(Looper.getMainLooper());

    static {
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
    }

    /** Runs the job on the background pool. */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /** Runs the job on the main thread. */
    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
