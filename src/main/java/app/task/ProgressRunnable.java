/*
 * Runs on the main thread for a CopyTask, reading the listener's task, its latest progress copy,
 * its error and its notification. The task's dialog is looked up only when the current activity is
 * a BaseActivity; otherwise every kind falls back to the floating card or skips the dialog. Kind 1
 * makes its dialog visible at once, so progress steps queued after it take the dialog branch
 * instead of adding a card.
 */
package app.task;

import android.app.Activity;

import app.ui.BaseActivity;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

import app.floating.AddTaskRunnable;
import app.floating.FloatingTaskManager;
import app.floating.RemoveTaskRunnable;
import app.floating.TaskProgressView;
import app.progress.ProgressDialog;
import app.progress.ProgressInfo;

/**
 * A CopyTask step on the main thread. Kind 0 shows progress, in the task's dialog while it has one
 * and otherwise on the floating card; 1 opens the dialog as the task starts; 2 shows a failure with
 * a retry; 3 clears a cancelled task away.
 */
public final class ProgressRunnable implements Runnable {
    public final ProgressListener listener;
    public final int kind;

    public ProgressRunnable(ProgressListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        CopyTask task = listener.task;
        long taskId = task.taskId;
        Activity activity = FileApp.getCurrentActivity();
        // The listener's copy is null until a step has passed its rate limit, so before that the
        // task's own progress object is shown.
        ProgressInfo info = listener.progress != null ? listener.progress : task.progress;
        FloatingTaskManager manager = FloatingTaskManager.getInstance();
        // The dialog stays null outside a BaseActivity, which makes the failure and clear branches
        // skip it.
        ProgressDialog dialog = activity instanceof BaseActivity
                ? ProgressDialog.findDialog(activity, taskId) : null;
        switch (kind) {
            case 1:
                // When there is no BaseActivity or showDialog returns null, the task is shown on a
                // floating card instead.
                if (activity instanceof BaseActivity
                        && ProgressDialog.showDialog(activity, listener.actionLabel, taskId, info) != null) {
                    // Added now, so the steps already queued behind this one find the dialog.
                    ((BaseActivity) activity).getSupportFragmentManager().executePendingTransactions();
                    return;
                }
                new AddTaskRunnable(manager, taskId, info).run();
                return;
            case 2: {
                String message = listener.error != null ? listener.error.getMessage() : null;
                if (listener.notification != null) {
                    listener.notification.showResult(FileApp.instance.getString(R.string.failed), false);
                }
                // The failure is drawn only into a dialog whose content view exists. Retry
                // dismisses it and starts a new CopyTask with the same params, which takes a fresh
                // task id from the counter.
                if (dialog != null && dialog.contentView != null) {
                    dialog.showFailure(message, () -> {
                        dialog.dismiss();
                        new CopyTask((CopyTask.TaskParams) task.params).start();
                    });
                }
                TaskProgressView view = manager.taskViews.get(taskId);
                if (view != null) {
                    view.showError();
                    // The red card stays a while, then goes like a finished one.
                    view.postDelayed(new RemoveTaskRunnable(manager, taskId, 0), 5000L);
                }
                return;
            }
            case 3:
                if (listener.notification != null) {
                    listener.notification.cancel();
                }
                if (dialog != null) {
                    dialog.close(null, null);
                }
                manager.removeTask(taskId);
                return;
            default:
                // Once the task is done, a progress step that arrives late is dropped unless its
                // status is 2.
                if (task.isDone() && info.status != 2) {
                    return;
                }
                boolean inDialog;
                // The id set is read while holding its own monitor, the lock the code uses for
                // that set.
                synchronized (ProgressDialog.activeTaskIds) {
                    inDialog = ProgressDialog.activeTaskIds.contains(taskId);
                }
                if (inDialog) {
                    if (dialog != null) {
                        dialog.updateProgress(info);
                    }
                } else if (!task.isDone()) {
                    new AddTaskRunnable(manager, taskId, info).run();
                }
        }
    }
}
