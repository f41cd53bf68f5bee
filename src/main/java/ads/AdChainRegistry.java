/*
 * Holds one shared registry of chain factories and a stage handler that wraps another handler.
 * Each stage call on the wrapper goes straight to the wrapped handler, but the caller's callback
 * is first wrapped in an AdFallbackListener. When a stage fails, that listener can then move on to
 * the ad item's next entry instead of failing at once.
 */
package ads;

import common.AdCallback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdChainRegistry {

    /**
     * Single shared instance; the list it carries is mutable and reachable by any caller.
     */
    public static final AdChainRegistry instance = new AdChainRegistry();

    /**
     * Factories are added to and read from this public list directly; it has no synchronisation of
     * its own.
     */
    public final List<ChainFactory> factories = new ArrayList<>();

    /**
     * Builds the stage handler for an ad type passed as an int.
     */
    public interface ChainFactory {
        AdStageHandler create(int type);
    }

    public static class ChainWrapper implements AdStageHandler {
        /**
         * Public and non-final, so the target of every later stage call can be replaced after
         * construction.
         */
        public AdStageHandler delegate;

        public ChainWrapper(AdStageHandler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void prepare(Context context, AdItem adItem, AdCallback callback) {
            // Each stage call builds a fresh listener around the caller's callback, so no fallback
            // state carries over between calls.
            delegate.prepare(context, adItem, new AdFallbackListener(this, adItem, context, callback));
        }

        @Override
        public void load(Context context, AdItem adItem, AdCallback callback) {
            delegate.load(context, adItem, new AdFallbackListener(this, adItem, context, callback));
        }

        @Override
        public void show(Context context, AdItem adItem, AdCallback callback) {
            delegate.show(context, adItem, new AdFallbackListener(this, adItem, context, callback));
        }

        @Override
        public void fail(Context context, AdItem adItem, AdCallback callback) {
            delegate.fail(context, adItem, new AdFallbackListener(this, adItem, context, callback));
        }

        @Override
        public void skip(Context context, AdItem adItem, AdCallback callback) {
            delegate.skip(context, adItem, new AdFallbackListener(this, adItem, context, callback));
        }

    }
}
