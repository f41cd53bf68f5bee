/*
 * Callback that turns an ad's failure into an attempt at the next ad in its chain. The next ad is
 * tried only while the hosting screen is still alive. Otherwise the original callback receives the
 * failure unchanged.
 */
package ads;

import common.AdCallback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;


public class AdFallbackListener extends AdCallback {
    public final AdItem adItem;
    public final Context context;
    /**
     * The caller's callback; it is handed to the next load, so later failures in the chain still
     * reach it.
     */
    public final AdCallback fallback;

    public AdFallbackListener(AdChainRegistry.ChainWrapper chainWrapper, AdItem adItem, Context context, AdCallback callback) {
        this.adItem = adItem;
        this.context = context;
        this.fallback = callback;
    }

    @Override
    public void onFailed(String errorMessage) {
        if (adItem.next != null) {
            // Try the next ad unless the hosting activity is already going away
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) {
                    activity = (Activity) baseContext;
                }
            }
            // With no Activity found, the next ad is still loaded; only a finishing or destroyed
            // Activity stops the chain.
            if (activity == null || (!activity.isFinishing() && !activity.isDestroyed())) {
                AdHelper.load(context, adItem.next, fallback);
            } else {
                fallback.onFailed(errorMessage);
            }
        } else {
            // End of the chain: the last ad's error message is the one reported.
            fallback.onFailed(errorMessage);
        }
    }
}
