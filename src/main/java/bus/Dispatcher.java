package bus;

import core.Handler2;
import event.EventContext;

/**
 * Dispatches one or more `Object(s)` to one or more `Subscriber(s)`.
 */
public interface Dispatcher extends Handler2 {

    /**
     * Dispatches the specified `Object(s)` to the subscribers.
     *
     * @param eventContext
     *            context of the current bus invocation.
     * @param handler
     *            `Object` that must be dispatched to the associated subscribers.
     * @param subscriptions
     *            `Iterable` providing the different subscriptions.
     */
    void dispatch(EventContext eventContext, Object handler, Iterable subscriptions);

}
