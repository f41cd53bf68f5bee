/*
 * In mode 0 it reports a finished copy or cut task. It dismisses the task's progress dialog, shows
 * a message in the current activity, updates the task notification and marks the floating task
 * view as successful before removing it. Every other mode cancels the task.
 */
package app.task;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.fileutil.PermissionList;
import app.floating.FloatingTaskManager;
import app.floating.TaskProgressView;
import app.progress.ProgressDialog;
import app.ui.actions.ViewClickDispatcher;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

public final class ResultRunnable implements Runnable {
    public final ProgressListener listener;
    public final int mode;  // 0 = show the result of the operation
    public ResultRunnable(ProgressListener progressListener, int mode) {
        this.mode = mode;
        this.listener = progressListener;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final ProgressListener progressListener = this.listener;
                // Show a success message about the operation result
                int res = progressListener.cut ? R.string.cut_successful : R.string.copy_successful;
                // With no current activity the dialog and message steps are skipped, but the
                // notification and floating view are still updated.
                Activity activity = FileApp.getCurrentActivity();
                if (activity != null) {
                    ProgressDialog progressDialog = ProgressDialog.findDialog(activity, progressListener.task.taskId);
                    if (progressDialog != null) {
                        FragmentManager fragmentManager = progressDialog.isAdded()
                                ? progressDialog.getParentFragmentManager() : null;
                        // When the state is saved, the dialog is only flagged with dismissOnResume;
                        // a dialog without a manager is dismissed at once.
                        boolean isStateSaved = fragmentManager == null ? false : fragmentManager.isStateSaved();
                        if (isStateSaved) {
                            // A dismiss after the state is saved would not be allowed by the
                            // FragmentManager, so the dialog is only flagged to close when it
                            // resumes.
                            progressDialog.dismissOnResume = true;
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                    // App backups get their own message; inside DocumentsActivity it carries a
                    // view action built from ViewClickDispatcher(documentsActivity, 8), and other
                    // activities get a plain toast.
                    if (((CopyTask.TaskParams) progressListener.task.params).backupApps) {
                        if (activity instanceof DocumentsActivity) {
                            DocumentsActivity documentsActivity = (DocumentsActivity) activity;
                            PermissionList.showMessage(activity, activity.getString(R.string.apps_backed_msg), 0,
                                activity.getString(R.string.action_view), new ViewClickDispatcher(documentsActivity, 8));
                        } else {
                            Toast.makeText(activity, R.string.apps_backed_msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
                    }
                }
                // The notification is updated whether or not an activity was found.
                progressListener.notification.showResult(FileApp.instance.getString(res), true);
                final FloatingTaskManager instance = FloatingTaskManager.getInstance();
                final long r = progressListener.task.taskId;
                TaskProgressView view = instance.taskViews.get(r);
                if (view != null) {
                    view.showSuccess();
                    // The view is removed 300 ms after showSuccess, so the success state is
                    // visible briefly; r is final so the lambda can capture it.
                    view.postDelayed(() -> instance.removeTask(r), 300L);
                }
                break;
            }
            default:
                // Any mode other than 0 cancels the task.
                this.listener.task.cancel();
                break;
        }
    }
}
