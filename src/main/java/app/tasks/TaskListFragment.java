/*
 * Lists the tasks in TaskStore with a linear layout. Every resume reloads the list, so tasks that
 * finished while the page was away drop off. The empty message appears only when no task is
 * running.
 */
package app.tasks;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velvonor.file.explorer.R;

import app.ui.RecyclerContentFragment;

/**
 * The background tasks that are still running (copies and moves), refreshed each time the page
 * shows.
 */
public class TaskListFragment extends RecyclerContentFragment {
    public static final int DEFAULT_TYPE = 0;

    public final TaskAdapter taskAdapter = new TaskAdapter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The layout manager is assigned before the base class's onViewCreated runs.
        layoutManager = new LinearLayoutManager(requireContext());
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(taskAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        onContentLoaded();
    }

    @Override
    public void onContentLoaded() {
        // This is a snapshot: a task that finishes while the page is showing stays listed until
        // the next resume.
        taskAdapter.setTasks(TaskStore.list());
        setContentShown(true, false);
        setEmptyText(taskAdapter.getItemCount() == 0 ? getString(R.string.no_tasks) : "");
    }
}
