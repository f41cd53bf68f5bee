/*
 * True once an activity is finishing or already destroyed.
 */
package unnamed;

import android.app.Activity;

public final class ActivityUtils {
    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
