package purchase;

import java.util.List;

/**
 * Hears which of the asked SKUs the store offers.
 */
public interface SkuDetailsListener {
    default void onSkuDetailsResult(List<String> skus) {
    }
}
