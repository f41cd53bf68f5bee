package app.tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.task.BackgroundTask;

/**
 * The background tasks that have started and not yet finished, by task id.
 */
public final class TaskStore {
    private static final Map<Long, BackgroundTask> TASKS = new HashMap<>();

    private TaskStore() {
    }

    public static synchronized void add(BackgroundTask task) {
        TASKS.put(task.taskId, task);
    }

    public static synchronized void remove(long taskId) {
        TASKS.remove(taskId);
    }

    /** The running tasks, oldest first. */
    public static synchronized List<BackgroundTask> list() {
        List<BackgroundTask> tasks = new ArrayList<>(TASKS.values());
        tasks.sort((a, b) -> Long.compare(a.taskId, b.taskId));
        return tasks;
    }

    /** Null once the task has finished. */
    public static synchronized BackgroundTask find(long taskId) {
        return TASKS.get(taskId);
    }
}
