/*
 * Moves delivery off the caller's thread: onEvent wraps the call in a Runnable and hands it to an
 * ExecutorService taken from the delegate's context registry, so the delegate later gets the same
 * three arguments on an executor thread.
 */
package bus;

import androidx.appcompat.widget.p_2;

import base.AbstractHandler;
import event.EventContext;

import java.util.concurrent.ExecutorService;

/**
 * A bus handler that passes each event to its delegate on the asynchronous executor registered with the bus context.
 */
public class AsyncBusHandler extends AbstractHandler implements Subscriber {

    // Fields --------------------------------------------------------------------------------------

    public final Subscriber delegate;
    public final ExecutorService executor;

    // Constructors --------------------------------------------------------------------------------

    public AsyncBusHandler(Subscriber delegate) {
        super(delegate.getContext(), 21);
        this.delegate = delegate;
        this.executor = (ExecutorService) ((p_2) delegate.getContext().registry).b("bus.handlers.async-executor");
    }

    // Subscriber ----------------------------------------------------------------------------------

    @Override
    public void onEvent(final Object handler, final Object event, final EventContext context) {
        // onEvent returns once the task is handed over; anything the delegate throws stays on the
        // executor thread, and the executor decides the order between events.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onEvent(handler, event, context);
            }
        });
    }

}
