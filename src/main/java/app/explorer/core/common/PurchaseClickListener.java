/*
 * Starts the pro in-app purchase when the buy button is tapped, building a new BillingHelper
 * around the purchase screen on each click.
 */
package app.explorer.core.common;

import android.view.View;

import com.velvonor.file.explorer.PurchaseActivity;

import unnamed.BillingHelper;

/**
 * The purchase screen's buy button: the one-time pro purchase.
 */
public final class PurchaseClickListener implements View.OnClickListener {
    public final PurchaseActivity activity;

    public PurchaseClickListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new BillingHelper(activity).purchase(BillingHelper.PRO_INAPP_SKU);
    }
}
