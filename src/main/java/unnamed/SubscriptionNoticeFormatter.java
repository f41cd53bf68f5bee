package unnamed;

import android.widget.TextView;

import com.velvonor.file.explorer.R;

/**
 * The notice under the plans: how the subscription renews and where it is cancelled.
 */
public final class SubscriptionNoticeFormatter {
    public static void format(TextView view) {
        view.setText(view.getContext().getString(R.string.pro_sub_notice,
                view.getContext().getString(R.string.app_name)));
    }
}
