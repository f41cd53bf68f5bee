/*
 * Click handler that closes the current dialog and shows a rationale through
 * PermissionList.showRationale. That rationale's confirming click is a RequestPermissionClick,
 * which asks for storage access with the same activity and request code.
 */
package permission;

import android.app.Dialog;
import android.view.View;

import app.ui.BaseActivity;
import com.velvonor.file.explorer.R;

import app.fileutil.PermissionList;

public final class RationaleGrantClick implements View.OnClickListener {

    public final Dialog dialog;
    public final BaseActivity activity;
    public final int requestCode;

    public RationaleGrantClick(Dialog dialog, BaseActivity activity, int requestCode) {
        this.dialog = dialog;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        BaseActivity activity = this.activity;
        int requestCode = this.requestCode;
        dialog.dismiss();
        String rationale = activity.getString(R.string.request_permission_des);
        // Mode 1 falls to the default branch of RequestPermissionClick, which calls
        // requestStoragePermission.
        PermissionList.showRationale(activity, rationale,
                new RequestPermissionClick(activity,requestCode, 1));
    }
}
