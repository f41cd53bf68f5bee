/*
 * Adapts a two-argument Kotlin function to FragmentResultListener. The callback receives the
 * request key and the bundle, and its return value is discarded.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import kotlin.jvm.functions.Function2;

/** Hands a fragment result (key and bundle) to its callback. */
public final class ResultListener implements FragmentResultListener {
    public final Function2<Object, Object, ?> callback;

    public ResultListener(Function2<Object, Object, ?> callback) {
        this.callback = callback;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        callback.invoke(requestKey, result);
    }
}
