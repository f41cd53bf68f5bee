package unnamed;

import android.util.Log;

/** The app's log. */
public final class AppLog {
    private AppLog() {
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
