/*
 * Click handler that asks for storage access through PermissionUtils for the stored activity and
 * request code.
 */
package permission;

import android.view.View;

import app.ui.BaseActivity;

public final class RequestPermissionClick implements View.OnClickListener {

    public final int mode;
    public final BaseActivity activity;
    public final int requestCode;

    public RequestPermissionClick(BaseActivity activity, int requestCode, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 and every other value reach the same requestStoragePermission call, so the mode
        // does not change what happens.
        switch (mode) {
            case 0:
                PermissionUtils.requestStoragePermission(activity, requestCode);
                return;
            default:
                PermissionUtils.requestStoragePermission(activity, requestCode);
        }
    }
}
