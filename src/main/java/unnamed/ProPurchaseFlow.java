package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.velvonor.file.explorer.R;

import analytics.Analytics;

/**
 * What follows a purchase that turned pro on: the event under the screen's name, and the thanks.
 */
public final class ProPurchaseFlow {
    public static void onSuccess(Activity activity, String event) {
        Analytics.logEvent(event);
        Toast.makeText(activity, R.string.pro_purchase_success, Toast.LENGTH_SHORT).show();
    }
}
