/*
 * formatSize divides by 1000 until the next step would drop below 1 or GB is reached. The close
 * helpers skip null and swallow any exception from close.
 */
package app.util;

import java.io.Closeable;
import java.util.Locale;

/** Size text and quiet closing. */
public class Checks {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB"};

    /** Steps of 1000 up to GB, two decimals without a ".00": 999 gives "999B", 1500 "1.50KB", 2000 "2KB". */
    public static String formatSize(long size) {
        float value = size;
        int unit = 0;
        // The loop stops at GB, so 5,000,000,000,000 gives "5000GB"; sizes of 0 and 1 never enter
        // it and print in B.
        while (value > 1 && unit < SIZE_UNITS.length - 1) {
            float next = value / 1000f;
            if (next < 1) break;
            value = next;
            unit++;
        }
        // Only an exact ".00" is removed, so 1.50 stays "1.50".
        return String.format(Locale.US, "%.2f", value).replace(".00", "") + SIZE_UNITS[unit];
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    public static void closeAllQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) closeQuietly(closeable);
    }
}
