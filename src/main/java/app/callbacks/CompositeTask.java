package app.callbacks;

import app.crash.NativeComponent;
import app.inject.DeferredValue;
import app.inject.ValueProvider;
import app.session.SessionData;
import app.sync.CriticalSectionGuard;
import app.transport.EventTarget;

/**
 * Either prepares a native session once the component is provided, or, as a
 * critical section, records events as sent and sets the target's next call time.
 */
public final class CompositeTask implements CriticalSectionGuard.CriticalSection, DeferredValue.Handler {

    /**
     * The fields serve both roles; their meaning depends on which constructor was used.
     */
    public final Object first;
    public final Object second;
    public final long delay;
    public final Object request;

    @Override
    public void provide(ValueProvider contentProvider) {
        // The provided value must be a NativeComponent.
        NativeComponent recentHelper = (NativeComponent) contentProvider.get();
        recentHelper.prepareSession((String) first, (String) second, delay, (SessionData) request);
    }

    @Override
    public Object execute() {
        EventUploader owner = (EventUploader) first;
        Iterable entryRef = (Iterable) second;
        EventTarget entry = (EventTarget) request;
        long delayMillis = delay;
        // Events are marked sent before the next call time is set, both within one critical
        // section.
        owner.eventStore.recordSent(entryRef);
        owner.eventStore.recordNextCallTime(entry, owner.clock.now() + delayMillis);
        return null;
    }

    // Used as a deferred handler
    public CompositeTask(String authKey, String pathPrefix, long grantId, SessionData request) {
        this.first = authKey;
        this.second = pathPrefix;
        this.delay = grantId;
        this.request = request;
    }

    // Used as a critical section
    public CompositeTask(EventUploader owner, Iterable entryRef, EventTarget entry, long delayMillis) {
        // Here request holds the target and delay holds the delay in milliseconds; in the other
        // constructor delay holds grantId.
        this.first = owner;
        this.second = entryRef;
        this.request = entry;
        this.delay = delayMillis;
    }
}
