package bus;

import core.EventWrapper;
import event.EventContext;

/**
 * A handler that wraps an object before forwarding it to the next handler.
 */
public class ForwardingHandler extends BaseBusHandler {

    // Constructors --------------------------------------------------------------------------------

    public ForwardingHandler(Dispatcher next) {
        super(next);
    }

    // Dispatcher ----------------------------------------------------------------------------------

    @Override
    public void dispatch(final EventContext eventContext, final Object handler, final Iterable groups) {
        // Only the wrapped object reaches the next handler, never the original; the event context
        // and groups pass through unchanged.
        next.dispatch(eventContext, new EventWrapper(handler, 0), groups);
    }

}
