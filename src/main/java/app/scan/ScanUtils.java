package app.scan;

import android.content.Context;

import ads.AdHelper;
import ads.AdItem;
import common.AdCallback;

/**
 * Loads the ad of an analyzer list. No ad network is linked into this build, so every load fails
 * at once and the list keeps its empty (hidden) ad row.
 */
public final class ScanUtils {
    private ScanUtils() {
    }

    public static void load(Context context, AdItem item, AdCallback callback) {
        callback.onFailed(AdHelper.NO_AD);
    }
}
