/*
 * Closes the chooser activity whenever its app-list dialog is dismissed, however the dismissal
 * happens.
 */
package chooser;

import android.content.DialogInterface;

import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;

public final class ChooserDismissListener implements DialogInterface.OnDismissListener {

    public final FileRunnerChooserActivity activity;

    public ChooserDismissListener(FileRunnerChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        FileRunnerChooserActivity activity = this.activity;
        int i = FileRunnerChooserActivity.NO_FLAGS;
        // Without this, dismissing the dialog would leave the activity open with no visible
        // content.
        activity.finish();
    }
}
