package bus;

import base.AbstractHandler;
import core.BusContext;
import event.EventContext;
import filter.Filter;
import filter.FilterSet;

/**
 * A bus handler that filters an event. When the event matches the criteria defined by the filters, the event will be
 * passed to the next handler.
 */
public final class FilteredBusHandler extends BaseBusHandler {

    // Instance fields -----------------------------------------------------------------------------

    public final Filter[] filters;

    // Constructors --------------------------------------------------------------------------------

    public FilteredBusHandler(Dispatcher next) {
        super(next);
        // Keeps the array reference read at construction; if the filter set is later given a new
        // array, this handler does not see it.
        this.filters = ((FilterSet) ((BusContext) ((AbstractHandler) next).context).filterSet).filters;
    }

    // Dispatcher ----------------------------------------------------------------------------------

    @Override
    public void dispatch(EventContext eventContext, Object handler, Iterable groups) {
        boolean accept = true;
        Filter[] filters = this.filters;
        // A null or empty filter array accepts every handler.
        if( filters != null ) {
            // Stops at the first filter that rejects, so later filters are not consulted and
            // filter order decides which ones run.
            for( Filter filter : filters ) {
                if( !filter.accept(handler, (BusContext) context) ) {
                    accept = false;
                    break;
                }
            }
        }

        // A rejected handler is dropped silently; the next handler is never called for it.
        if( accept ) {
            next.dispatch(eventContext, handler, groups);
        }
    }

}
