/*
 * Runs one of two deferred actions on a DocumentsActivity, chosen by mode: mode 0 refreshes the
 * floating action button state, and any other value confirms a finished rename.
 */
package app.folder;

import android.widget.Toast;

import app.fileutil.PermissionList;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;

public final class ActivityRunnable implements Runnable {
    public final DocumentsActivity activity;
    public final int mode;

    public final void run() {
        switch (this.mode) {
            case 0:
                this.activity.updateFabState();
                return;
            default:
                // Any mode other than 0 lands here: a short rename-success toast is shown, then
                // onSearchChanged(false) is called on the same activity.
                DocumentsActivity documentsActivity = this.activity;
                // When PermissionList.isActivityAlive is false, nothing is shown or refreshed.
                if (PermissionList.isActivityAlive(documentsActivity)) {
                    Toast.makeText(documentsActivity, R.string.rename_successful, Toast.LENGTH_SHORT).show();
                    documentsActivity.onSearchChanged(false);
                    return;
                }
                return;
        }
    }

    public ActivityRunnable(DocumentsActivity documentsActivity, int i) {
        this.mode = i;
        this.activity = documentsActivity;
    }
}
