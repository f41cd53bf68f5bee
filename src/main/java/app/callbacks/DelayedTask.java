package app.callbacks;

import app.sync.CriticalSectionGuard;
import app.transport.EventTarget;

/**
 * Records the next time a target may be called: now plus the given delay.
 */
public final class DelayedTask implements CriticalSectionGuard.CriticalSection {

    public final EventUploader owner;
    public final EventTarget entry;
    public final long delayMillis;

    public DelayedTask(EventUploader owner, EventTarget entry, long delayMillis) {
        this.owner = owner;
        this.entry = entry;
        this.delayMillis = delayMillis;
    }

    @Override
    public Object execute() {
        // The stored time is absolute: now 1000 with delay 500 records 1500.
        owner.eventStore.recordNextCallTime(entry, owner.clock.now() + delayMillis);
        return null;
    }
}
