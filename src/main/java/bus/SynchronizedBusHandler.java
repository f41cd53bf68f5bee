/*
 * Serializes delivery per handler: onEvent holds the handler object's monitor while the delegate
 * runs, so events for the same handler run one at a time and events for other handlers can run in
 * parallel.
 */
package bus;

import base.AbstractHandler;
import event.EventContext;

/**
 * A `Subscriber` that synchronizes on the handler while delegating the event.
 */
public class SynchronizedBusHandler extends AbstractHandler implements Subscriber<Object, Object> {

    // Fields --------------------------------------------------------------------------------------

    public Subscriber delegate;

    // Constructors --------------------------------------------------------------------------------

    public SynchronizedBusHandler(Subscriber delegate) {
        super(delegate.getContext(), 21);
        this.delegate = delegate;
    }

    // Subscriber ----------------------------------------------------------------------------------

    @Override
    public void onEvent(Object eventHandler, Object event, EventContext context) {
        // A null eventHandler throws NullPointerException, and any other code that synchronizes on
        // the same object contends for this lock.
        synchronized( eventHandler ) {
            delegate.onEvent(eventHandler, event, context);
        }
    }

}
