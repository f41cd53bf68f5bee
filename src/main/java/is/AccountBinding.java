/*
 * Inflates the account screen's layout and finds its views once, so callers use typed fields
 * instead of repeated lookups.
 */
package is;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.velvonor.file.explorer.R;

/**
 * The views of R.layout.activity_account (the account centre).
 */
public final class AccountBinding {
    public final View root;
    public final Toolbar toolbar;
    public final ImageView ivAvatar;
    public final TextView tvUserRegisterTime;
    public final View rowHuawei;
    public final TextView tvHuaweiStatus;

    private AccountBinding(View root) {
        this.root = root;
        // If the layout lacks any of these ids, requireViewById throws at construction instead of
        // leaving a field null.
        toolbar = ViewCompat.requireViewById(root, R.id.toolbar);
        ivAvatar = ViewCompat.requireViewById(root, R.id.iv_avatar);
        tvUserRegisterTime = ViewCompat.requireViewById(root, R.id.tv_user_register_time);
        rowHuawei = ViewCompat.requireViewById(root, R.id.row_huawei);
        tvHuaweiStatus = ViewCompat.requireViewById(root, R.id.tv_huawei_status);
    }

    public static AccountBinding inflate(LayoutInflater inflater) {
        // The layout is inflated without a parent, so the root has no layout params until the
        // caller attaches it, for example as the content view.
        return new AccountBinding(inflater.inflate(R.layout.activity_account, null, false));
    }
}
