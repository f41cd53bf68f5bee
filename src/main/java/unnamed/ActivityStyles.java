/*
 * Paints an activity's decor view black for APP_OPEN_AD; any other style leaves the window
 * unchanged.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;

public final class ActivityStyles {
    public static void apply(Activity activity, ActivityStyle style) {
        if (style == ActivityStyle.APP_OPEN_AD) {
            activity.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        }
    }
}
