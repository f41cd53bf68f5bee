package app.callbacks;

import app.sync.CriticalSectionGuard;
import app.transport.EventTarget;

/**
 * Schedules the next attempt for a target when no network is available.
 */
public final class RetryTask implements CriticalSectionGuard.CriticalSection {

    public final EventUploader owner;
    public final EventTarget entry;
    public final int retries;

    public RetryTask(EventUploader owner, EventTarget entry, int retries) {
        this.owner = owner;
        this.entry = entry;
        this.retries = retries;
    }

    @Override
    public Object execute() {
        // The next attempt number is retries + 1, e.g. 2 after 1.
        owner.workScheduler.schedule(entry, retries + 1);
        return null;
    }
}
