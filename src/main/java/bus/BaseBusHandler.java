/*
 * Base for chained dispatchers: a subclass does its own step, then may pass the call on to next,
 * whose bus context it shares.
 */
package bus;

import base.AbstractHandler;
import core.BusContext;

public abstract class BaseBusHandler extends AbstractHandler implements Dispatcher {

    // Instance fields -----------------------------------------------------------------------------

    public final Dispatcher next;

    // Constructors --------------------------------------------------------------------------------

    public BaseBusHandler(Dispatcher next) {
        // next must be an AbstractHandler whose context is a BusContext, or these casts throw.
        super((BusContext) ((AbstractHandler) next).context, 21);
        this.next = next;
    }

}
