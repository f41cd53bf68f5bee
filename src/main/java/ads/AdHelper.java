package ads;

import android.app.Activity;
import android.content.Context;

import adload.AdLoadParams;
import common.AdCallback;

/**
 * Loads and shows ads. Stand-in for the ad network SDK, which this build does not have: every
 * request ends at once with no ad, so callers take their no-ad branches.
 */
public class AdHelper {
    public static final String NO_AD = "no_ad";

    public static void load(Activity activity, AdLoadParams params, AdCallback callback) {
        callback.onFailed(NO_AD);
        callback.onResult(NO_AD);
    }

    public static void load(Context context, AdItem adItem, AdCallback callback) {
        callback.onFailed(NO_AD);
        callback.onResult(NO_AD);
    }
}
