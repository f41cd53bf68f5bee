/*
 * A single listener class serves every upsell button, and the kind passed to the constructor picks
 * what onClick does. Purchase and restore go through the activity's billingHelper and are skipped
 * while it is null. The free-try purchase also needs a plan selected in the skus container.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.pro.ProActivity;
import com.velvonor.file.explorer.pro.SkusContainerView;
import com.velvonor.file.explorer.pro.insert.InsertProActivity;
import com.velvonor.file.explorer.widget.BookmarkWidget4x2;

import app.fileutil.PermissionList;
import iq.Sku;

/**
 * The upsell screen's buttons: 0 close, 1 more plans, 2 free try (buys the selected plan),
 * 3 restore, 4 privacy policy, 5 terms of service, 6 the widgets feature (asks the launcher to add
 * the bookmark widget).
 */
public final class InsertProClickListener implements View.OnClickListener {
    public final InsertProActivity activity;
    /**
     * Kinds 0 to 5 each have their own case, and any other value falls through to the widget
     * action.
     */
    public final int kind;

    public InsertProClickListener(InsertProActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                // Closing only finishes the activity; no result is set.
                activity.finish();
                break;
            case 1:
                ProActivity.Launcher.start(activity, "insertPro");
                break;
            case 2: {
                SkusContainerView plans = activity.findViewById(R.id.skus_container);
                // getSelectedSku can give null when no plan is chosen, and then nothing is bought.
                Sku sku = plans.getSelectedSku();
                if (activity.billingHelper != null && sku != null) {
                    activity.billingHelper.purchase(sku.getId());
                }
                break;
            }
            case 3:
                if (activity.billingHelper != null) {
                    activity.billingHelper.restore();
                }
                break;
            case 4:
                PermissionList.openPolicy(activity);
                break;
            case 5:
                PermissionList.openAgreement(activity);
                break;
            default: {
                AppWidgetManager manager = AppWidgetManager.getInstance(activity);
                // Pinning a widget needs API 26 and a launcher that supports the request.
                // Otherwise a long toast shows the hint string instead.
                if (Build.VERSION.SDK_INT >= 26 && manager.isRequestPinAppWidgetSupported()) {
                    manager.requestPinAppWidget(new ComponentName(activity, BookmarkWidget4x2.class), null, null);
                } else {
                    Toast.makeText(activity, R.string.pro_widget_add_hint, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
}
