/*
 * Static wrappers that pass a tag, a message and a throwable to Android's Log at warning or error
 * level.
 */
package unnamed;

import android.util.Log;

/** The app's log. */
public final class AppLog {
    private AppLog() {
    }

    public static void warn(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
