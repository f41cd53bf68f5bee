/*
 * When run, shows or refreshes one task's progress in the floating card. It creates the card on
 * first use and re-attaches it to the current DocumentsActivity root. It adds one TaskProgressView
 * per task id, then lets the manager bind the progress.
 */
package app.floating;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;

import app.progress.ProgressInfo;

public final class AddTaskRunnable implements Runnable {
    public final FloatingTaskManager manager;
    public final long taskId;
    public final ProgressInfo progressInfo;

    public AddTaskRunnable(FloatingTaskManager manager, long taskId, ProgressInfo progressInfo) {
        this.manager = manager;
        this.taskId = taskId;
        this.progressInfo = progressInfo;
    }

    @Override
    public final void run() {
        FloatingTaskManager manager = this.manager;
        long taskId = this.taskId;
        ProgressInfo progressInfo = this.progressInfo;
        // Without a live DocumentsActivity, nothing is created and this progress update is
        // dropped.
        DocumentsActivity activity = FileApp.findActivity(DocumentsActivity.class);
        if (activity != null) {
            if (manager.floatingView == null) {
                manager.floatingView = new DraggableCardView(FileApp.instance);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The card starts vertically centred against the end edge of the root.
                params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                manager.floatingView.setLayoutParams(params);
                activity.addViewToRoot(manager.floatingView);
            }
            // This is called even right after creating the card, because an existing card may
            // still belong to an earlier activity's root.
            manager.attachToRoot();
            // The lookup by id keeps one view per task, so later runs for the same task only
            // update that view.
            if (manager.taskViews.get(taskId) == null) {
                TaskProgressView itemView = new TaskProgressView(manager.floatingView.getContext());
                itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                manager.taskViews.put(taskId, itemView);
                DraggableCardView floatingView = manager.floatingView;
                // Adds to the inner vertical container directly and schedules its layout
                // animation, the same as DraggableCardView.addView does.
                floatingView.container.addView(itemView);
                floatingView.container.scheduleLayoutAnimation();
                // Clicks go to the manager, which reopens a progress dialog for the task.
                itemView.setOnClickListener(manager);
            }
            manager.updateTask(taskId, progressInfo);
        }
    }
}
