/*
 * Click handler that closes the given dialog and then asks for storage access through
 * PermissionUtils, using the stored activity and request code.
 */
package permission;

import android.app.Dialog;
import android.view.View;

import app.ui.BaseActivity;

public final class DismissGrantClick implements View.OnClickListener {
    public final Dialog dialog;
    public final BaseActivity activity;
    public final int requestCode;

    public DismissGrantClick(Dialog dialog, BaseActivity activity, int requestCode) {
        this.dialog = dialog;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog = this.dialog;
        BaseActivity activity = this.activity;
        int requestCode = this.requestCode;
        // The dialog is dismissed first, so it is gone before the settings screen or the system
        // prompt appears.
        dialog.dismiss();
        PermissionUtils.requestStoragePermission(activity, requestCode);
    }
}
