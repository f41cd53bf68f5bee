package app.explorer.core.common;

import android.view.View;

import com.velvonor.file.explorer.PurchaseActivity;

import unnamed.BillingHelper;

/**
 * The purchase screen's restore button: reads what the user bought from the store again.
 */
public final class RestoreClickListener implements View.OnClickListener {
    public final PurchaseActivity activity;

    public RestoreClickListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new BillingHelper(activity).restore();
    }
}
