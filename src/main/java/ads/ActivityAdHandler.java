/*
 * Declares one operation that runs an ad against an Activity and reports through a callback.
 */
package ads;

import android.app.Activity;

import common.AdCallback;

public interface ActivityAdHandler {
    void handle(Activity activity, AdCallback adCallback);
}
