package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.velvonor.file.explorer.R;

import java.util.List;

import app.billing.BillingManager;
import purchase.PurchasesListener;

/**
 * A screen's way to the store: buys a plan or restores what the user bought, and keeps the
 * verified result in ProManager.
 */
public final class BillingHelper {
    /** The one-time pro purchase beside the subscriptions. */
    public static final String PRO_INAPP_SKU = "bdfm_inapp_pro";

    public final Activity activity;

    public BillingHelper(Activity activity) {
        this.activity = activity;
    }

    public void purchase(String sku) {
        BillingManager.INSTANCE.purchase(activity, sku, new PurchasesListener() {
            @Override
            public void onPurchasesResult(List<String> purchasedSkus) {
                boolean isPro = ProManager.ownsPro(purchasedSkus);
                if (!isPro) {
                    Toast.makeText(activity, R.string.pro_purchase_failed, Toast.LENGTH_SHORT).show();
                }
                ProManager.instance.setPro(isPro);
            }
        });
    }

    public void restore() {
        ProManager.queryPro(activity, new ProStateListener() {
            @Override
            public void onProStateChanged(boolean isPro) {
                if (!isPro) {
                    Toast.makeText(activity, R.string.pro_restore_none, Toast.LENGTH_SHORT).show();
                }
                ProManager.instance.setPro(isPro);
            }
        });
    }
}
