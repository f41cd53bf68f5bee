package purchase;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * The store behind in-app purchases. skuType 2 asks for subscriptions.
 */
public interface PurchaseProvider {
    void queryPurchases(Context context, int skuType, PurchasesListener callback);

    void querySkuDetails(Context context, int skuType, List<String> skus, SkuDetailsListener callback);

    /** Runs the store's purchase of one SKU, then tells the SKUs the user owns. */
    void purchase(Activity activity, String sku, PurchasesListener callback);
}
