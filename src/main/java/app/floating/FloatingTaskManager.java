/*
 * Manages the floating progress card for background copy tasks. A lazily created singleton maps
 * task ids to their TaskProgressView, and to pending tasks whose dialog can be reopened.
 * AddTaskRunnable creates the card and views and then calls updateTask. updateTask binds the
 * latest progress, schedules removal five seconds after status 2, and removes the view of a task
 * that is done. Clicking a task view opens a ProgressDialog for a pending task, or starts
 * ShowDialogActivity otherwise.
 */
package app.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.dialog.ShowDialogActivity;

import app.callbacks.DispatchRunnable;
import app.task.BackgroundTask;
import app.task.CopyTask;
import app.progress.ProgressDialog;
import app.progress.ProgressInfo;

import java.util.HashMap;
import java.util.Map;

public class FloatingTaskManager implements View.OnClickListener {

    public static FloatingTaskManager instance;
    public final Map<Long, TaskProgressView> taskViews = new HashMap<>();
    public final Map<Long, BackgroundTask> pendingTasks = new HashMap<>();
    public DraggableCardView floatingView;

    /**
     * Creates the shared instance on first use. The inner check under the lock stops two threads
     * from each creating one.
     */
    public static FloatingTaskManager getInstance() {
        if (FloatingTaskManager.instance == null) {
            synchronized (FloatingTaskManager.class) {
                if (FloatingTaskManager.instance == null) {
                    FloatingTaskManager.instance = new FloatingTaskManager();
                }
            }
        }
        return FloatingTaskManager.instance;
    }

    /**
     * Moves the card into the current DocumentsActivity's root if it sits anywhere else. It
     * detaches the card from its old parent first, because Android lets a view have only one
     * parent.
     */
    public final void attachToRoot() {
        if (floatingView == null) return;
        DocumentsActivity activity = FileApp.findActivity(DocumentsActivity.class);
        if (activity == null) return;
        boolean attachedToRoot = activity.rootView == floatingView.getParent();
        if (!attachedToRoot) {
            if (floatingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) floatingView.getParent()).removeView(floatingView);
            }
            activity.addViewToRoot(floatingView);
        }
    }

    public synchronized void removeTask(long taskId) {
        if (floatingView == null) return;
        // The map entry is dropped first. If no mapped view exists, the container is searched by
        // task id, so a view whose entry is gone can still be found.
        TaskProgressView view = taskViews.remove(taskId);
        TaskProgressView finView = view;
        if (view == null) {
            for (int i = 0; i < floatingView.getChildCountReal(); i++) {
                View child = floatingView.container.getChildAt(i);
                if (child instanceof TaskProgressView &&
                        ((TaskProgressView) child).getTaskId() == taskId) {
                    finView = (TaskProgressView) child;
                    break;
                }
            }
        }
        if (finView != null) {
            // Clearing the listener stops clicks on a view that is fading out. The view itself is
            // removed only when the fade ends.
            finView.setOnClickListener(null);
            final View removedView = finView;
            finView.animate()
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // This goes through the card's removeView override, which removes the
                            // view from the inner container.
                            floatingView.removeView(removedView);
                        }
                    })
                    .start();
        }

        // The pending entry is dropped even when no view was found.
        pendingTasks.remove(taskId);
    }

    public void updateTask(final long taskId, ProgressInfo progressInfo) {
        // Unknown task ids are ignored, and a task that is done has its view removed instead of
        // updated.
        BackgroundTask task = BackgroundTask.findById(taskId);
        if (task == null) return;
        if (task.isDone()) {
            removeTask(taskId);
            return;
        }

        TaskProgressView itemView = taskViews.get(taskId);
        if (itemView == null) return;

        final CopyTask copyTask = (CopyTask) task;
        CopyTask.TaskParams params = (CopyTask.TaskParams) copyTask.params;
        // The icon follows the copy parameters: backupApps is checked before cut, and plain copy
        // is the fallback.
        if (params.backupApps) {
            itemView.setTaskIcon(R.drawable.ic_root_appbackup);
        } else if (params.cut) {
            itemView.setTaskIcon(R.drawable.ic_menu_cut);
        } else {
            itemView.setTaskIcon(R.drawable.ic_menu_copy);
        }
        itemView.setTaskId(taskId);
        // The task's own latest progress replaces the passed-in info whenever it holds a
        // ProgressInfo.
        Object latestInfo = copyTask.progress;
        if (latestInfo instanceof ProgressInfo) {
            progressInfo = (ProgressInfo) latestInfo;
        }
        itemView.bindTask(progressInfo);
        if (progressInfo.status == 2) {
            // Status 2 schedules removal of this task's view 5000 ms later.
            itemView.postDelayed(new RemoveTaskRunnable(this, taskId, 0), 5000L);
        }
        // Re-attaching at the end keeps the card in the current activity after every update.
        attachToRoot();
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TaskProgressView) {
            TaskProgressView progressView = (TaskProgressView) v;
            // A task with a pending entry reopens an in-app ProgressDialog on the current
            // activity. Any other task starts ShowDialogActivity with the view's task id and
            // progress.
            BackgroundTask task = pendingTasks.get(progressView.getTaskId());
            if (task != null) {
                Activity activity = FileApp.getCurrentActivity();
                if (activity != null) {
                    ProgressDialog dialog = ProgressDialog.showDialog(activity, task.getTitle(), task.taskId,
                            progressView.getProgressInfo());
                    if (dialog != null) {
                        new Handler().post(new DispatchRunnable(dialog, task, 16));
                    }
                }
            } else {
                Intent intent = ShowDialogActivity.newIntent(progressView.getContext(),
                        progressView.getTaskId(), progressView.getProgressInfo());
                // The views are built from the context the card was created with, so this flag is
                // added. Android requires it when the starting context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                progressView.getContext().startActivity(intent);
            }
        }
    }
}
