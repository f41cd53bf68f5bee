/*
 * Defines the five per-ad stage operations. Each one takes the context, the ad item and the
 * callback it reports through.
 */
package ads;

import common.AdCallback;

import android.content.Context;

public interface AdStageHandler {
    void prepare(Context context, AdItem adItem, AdCallback callback);

    void load(Context context, AdItem adItem, AdCallback callback);

    void show(Context context, AdItem adItem, AdCallback callback);

    void fail(Context context, AdItem adItem, AdCallback callback);

    void skip(Context context, AdItem adItem, AdCallback callback);
}
