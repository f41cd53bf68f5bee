package bus;

import core.Handler2;
import event.EventContext;

/**
 * Handles an `Object` on a `Bus`.
 */
public interface Subscriber<HANDLER, MESSAGE> extends Handler2 {

    /**
     * Handles an `Object` on a `Bus`.
     *
     * @param handler
     *            `Object` as handler.
     * @param subscription
     *            `Object` as subscription.
     * @param context
     *            Context providing information about the eventcontext.
     */
    void onEvent(HANDLER handler, MESSAGE subscription, EventContext context);

}
