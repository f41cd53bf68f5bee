package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

/**
 * Lays an activity's window out through a WindowConfigCallback; transparent also clears the bars.
 */
public final class ActivityWindows {
    public static void configure(Activity activity, WindowConfigCallback callback, boolean transparent) {
        Window window = activity.getWindow();
        callback.apply(window);
        if (transparent) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }
}
