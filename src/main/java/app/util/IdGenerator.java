/*
 * Holds a thread-safe counter starting at 1000000, so values drawn from it are unique across
 * threads.
 */
package app.util;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    private static final int NOTIFY_ID_START = 1000000;
    public static final AtomicInteger COUNTER = new AtomicInteger(NOTIFY_ID_START);

    private static final int DIALOG_ID_START = 2000000;

    static {
        new AtomicInteger(DIALOG_ID_START);
    }
}
