package bus;

import base.AbstractHandler;
import core.BusContext;
import event.EventContext;

/**
 * Marks the event as handled and passes the dispatched `Object` to the subscriber once for every element of the
 * given `Iterable`.
 */
public class SubscriberBusHandler extends AbstractHandler implements Dispatcher {

    // Instance fields -----------------------------------------------------------------------------

    public final Subscriber subscriber;

    // Constructors --------------------------------------------------------------------------------

    public SubscriberBusHandler(BusContext context, Subscriber subscriber) {
        super(context, 21);
        this.subscriber = subscriber;
    }

    // Dispatcher ----------------------------------------------------------------------------------

    @Override
    public void dispatch(EventContext eventContext, Object handler, Iterable subscriptions) {
        // Set before the loop, so the event counts as handled even when there are no subscriptions
        // or a subscriber throws.
        eventContext.handled = true;
        for( Object subscription : subscriptions ) {
            // Each subscription goes in the first parameter position and the dispatched object in
            // the second.
            subscriber.onEvent(subscription, handler, eventContext);
        }
    }

}
