package unnamed;

/**
 * Hears how an ad session ended; the first result closes it, later ones are dropped.
 */
public final class ResultChannel {
    private Object result;

    public synchronized void send(Object source, Object result) {
        if (this.result == null) {
            this.result = result;
        }
    }

    public synchronized boolean isClosed() {
        return result != null;
    }
}
