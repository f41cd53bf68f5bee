package app.billing;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;

import purchase.PurchaseProvider;
import purchase.PurchasesListener;
import purchase.SkuDetailsListener;

/**
 * Stand-in for Google Play Billing, which this build does not have: the store offers no SKUs and
 * the user owns no purchase, so the app stays unpaid.
 */
public class UnpaidPurchaseProvider implements PurchaseProvider {

    @Override
    public void queryPurchases(Context context, int skuType, PurchasesListener callback) {
        callback.onPurchasesResult(Collections.emptyList());
    }

    @Override
    public void querySkuDetails(Context context, int skuType, List<String> skus, SkuDetailsListener callback) {
        callback.onSkuDetailsResult(Collections.emptyList());
    }

    /** No purchase goes through: the user still owns nothing. */
    @Override
    public void purchase(Activity activity, String sku, PurchasesListener callback) {
        callback.onPurchasesResult(Collections.emptyList());
    }
}
