package analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Usage events. Stand-in for the analytics SDK, which this build does not have: events are
 * dropped.
 */
public class Analytics {

    public static void logEvent(String event) {
    }

    public static void logEvent(String event, Bundle params) {
    }

    public static void logEvent(Context context, String event) {
    }
}
