package unnamed;

import android.view.View;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.pro.insert.InsertProActivity;

import java.util.List;

import app.billing.BillingManager;
import app.billing.SubscriptionSkus;
import purchase.SkuDetailsListener;

/**
 * The upsell screen's side of the store connection: keeps the helper, hides the progress and asks
 * which plans the store offers; with none, the free try stays off and the price says so.
 */
public final class PurchaseConnectionCallback {
    public final InsertProActivity activity;

    public PurchaseConnectionCallback(InsertProActivity activity) {
        this.activity = activity;
    }

    public void onConnected(BillingHelper helper) {
        activity.billingHelper = helper;
        final InsertProBinding binding = activity.binding;
        binding.progressBar.setVisibility(View.GONE);
        BillingManager.INSTANCE.querySkuDetails(activity.getApplicationContext(), 2,
                SubscriptionSkus.SUBSCRIPTION_SKUS, new SkuDetailsListener() {
                    @Override
                    public void onSkuDetailsResult(List<String> skus) {
                        boolean offered = !skus.isEmpty();
                        binding.freeTryButton.setEnabled(offered);
                        if (!offered) {
                            binding.freeTryPrice.setText(R.string.pro_plans_unavailable);
                        }
                    }
                });
    }
}
