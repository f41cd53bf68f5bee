/*
 * Lists the running background tasks and opens a task's progress dialog on tap. setTasks replaces
 * the rows with a given snapshot. Each TaskHolder keeps the task it last bound, so its open method
 * can build the dialog intent from that task's id and progress. The click listener is attached
 * once per holder, when the holder is created.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.dialog.ShowDialogActivity;

import java.util.ArrayList;
import java.util.List;

import app.progress.ProgressInfo;
import app.task.BackgroundTask;
import app.task.CopyTask;
import app.ui.actions.ViewClickDispatcher;

/**
 * One row per running background task; a tap opens the task's progress dialog.
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskHolder> {
    /**
     * This list is the adapter's own copy; the caller's list is copied in, never kept.
     */
    public final List<BackgroundTask> tasks = new ArrayList<>();

    public void setTasks(List<BackgroundTask> list) {
        tasks.clear();
        tasks.addAll(list);
        // The whole list is redrawn, since rows may have been added, removed or reordered.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TaskHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TaskHolder holder, int position) {
        holder.bind(tasks.get(position));
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public static class TaskHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView summary;
        public BackgroundTask task;

        public TaskHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            summary = itemView.findViewById(R.id.summary);
            itemView.setOnClickListener(new ViewClickDispatcher(this, 2));
        }

        public void bind(BackgroundTask task) {
            this.task = task;
            title.setText(task.getTitle());
            // Only a CopyTask carries progress; any other task gets an empty summary.
            ProgressInfo info = task instanceof CopyTask ? ((CopyTask) task).progress : null;
            summary.setText(info != null ? info.taskName : null);
        }

        /** Shows the task's progress dialog. */
        public void open(Context context) {
            // A holder that was never bound has no task to open.
            if (task == null) return;
            ProgressInfo info = task instanceof CopyTask ? ((CopyTask) task).progress : null;
            // The progress may be null for tasks that are not copies; the task id is what
            // identifies the dialog.
            Intent intent = ShowDialogActivity.newIntent(context, task.taskId, info);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
