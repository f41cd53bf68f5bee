/*
 * Declares the single operation that hands off an event together with a completion callback.
 */
package transport;

import api.ResultCallback;
import model.EventInternal;
import model.TransportContext;

public interface Scheduler {
    void schedule(TransportContext transportContext, EventInternal eventInternal, ResultCallback resultCallback);
}
