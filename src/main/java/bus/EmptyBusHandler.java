package bus;

import base.AbstractHandler;

/**
 * A `Subscriber` that is created without a bus context and adds no behaviour of its own.
 */
public class EmptyBusHandler extends AbstractHandler implements Subscriber {

    // Constructors --------------------------------------------------------------------------------

    protected EmptyBusHandler() {
        // Uses the constructor without a bus context; the protected constructor means only
        // subclasses can create one.
        super(0);
    }

}
