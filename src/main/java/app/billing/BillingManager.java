/*
 * Gives the app one shared billing entry point: the static INSTANCE forwards every
 * PurchaseProvider call to the static delegate, and it reads the pro flag from private shared
 * preferences. refreshSubscriptions makes two delegate queries with the application context. The
 * first asks for SKU details of the subscription list and answers through ProCallback.INSTANCE.
 * The second asks for purchases. The delegate must be assigned before any query or purchase call,
 * because each one forwards to it without a null check.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.velvonor.file.explorer.FileApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import purchase.PurchaseProvider;
import purchase.PurchasesListener;
import purchase.SkuDetailsListener;

public class BillingManager implements PurchaseProvider {

    /**
     * Created during class initialization, so the prefs field reads FileApp.instance at that
     * moment, and the application object must already exist when BillingManager is first touched.
     */
    public static final BillingManager INSTANCE = new BillingManager();

    /* ================= 本地状态 ================= */

    public static PurchaseProvider delegate;

    public final SharedPreferences prefs =
            FileApp.instance.getSharedPreferences("com.velvonor.file.explorer_pro_pref", Context.MODE_PRIVATE);

    public final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    /* ================= 对外接口 ================= */

    public boolean isProUser() {
        // Returns false when the key has never been stored.
        return prefs.getBoolean("is_pro_user", false);
    }

    /* ================= Billing 内部实现 ================= */

    /**
     * 刷新订阅状态：查询订阅商品信息和已购项目
     */
    public void refreshSubscriptions(Context context, Runnable onComplete) {
        // The application context keeps both queries from holding a reference to an Activity that
        // may be destroyed.
        Context appContext = context.getApplicationContext();

        delegate.querySkuDetails(appContext,
                2,
                SubscriptionSkus.SUBSCRIPTION_SKUS,
                ProCallback.INSTANCE
        );

        delegate.queryPurchases(appContext, 2, new PurchasesListener() {});
    }

    /* ================= Billing Delegate ================= */

    @Override
    public void queryPurchases(Context context, int skuType, PurchasesListener callback) {
        delegate.queryPurchases(context, skuType, callback);
    }

    @Override
    public void querySkuDetails(Context context, int skuType, List<String> skus, SkuDetailsListener callback) {
        delegate.querySkuDetails(context, skuType, skus, callback);
    }

    @Override
    public void purchase(Activity activity, String sku, PurchasesListener callback) {
        delegate.purchase(activity, sku, callback);
    }
}
