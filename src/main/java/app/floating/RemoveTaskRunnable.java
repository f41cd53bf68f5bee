/*
 * Posted with a delay so that one task's view is removed later. Every classId value makes the same
 * removeTask call.
 */
package app.floating;

public final class RemoveTaskRunnable implements Runnable {
    public final int classId;
    public final FloatingTaskManager manager;
    public final long taskId;

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                this.manager.removeTask(this.taskId);
                return;
            default:
                this.manager.removeTask(this.taskId);
                return;
        }
    }

    public RemoveTaskRunnable(FloatingTaskManager manager, long taskId, int classId) {
        this.classId = classId;
        this.manager = manager;
        this.taskId = taskId;
    }
}
