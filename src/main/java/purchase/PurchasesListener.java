package purchase;

import java.util.List;

/**
 * Hears the SKUs the user owns.
 */
public interface PurchasesListener {
    default void onPurchasesResult(List<String> purchasedSkus) {
    }
}
