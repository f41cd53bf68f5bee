package app.fileutil;

import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * One serial executor per provider authority, so a slow provider does not hold up the others.
 */
public class ProviderExecutor {
    private static final HashMap<String, Executor> EXECUTORS = new HashMap<>();

    public static Executor forAuthority(String authority) {
        synchronized (EXECUTORS) {
            Executor executor = EXECUTORS.get(authority);
            if (executor == null) {
                executor = new java.util.concurrent.ThreadPoolExecutor(0, 1, 30,
                        java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.LinkedBlockingQueue<>());
                EXECUTORS.put(authority, executor);
            }
            return executor;
        }
    }
}
