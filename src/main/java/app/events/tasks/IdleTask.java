/*
 * A Runnable whose run does nothing; the ReloadListener argument is ignored.
 */
package app.events.tasks;

import app.reload.ReloadListener;

public class IdleTask implements Runnable {

    public IdleTask() {
    }

    public IdleTask(ReloadListener reloadListener) {
    }

    @Override
    public void run() {
    }
}
