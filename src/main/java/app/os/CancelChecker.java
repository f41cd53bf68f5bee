package app.os;

/**
 * A cancel flag shared between the thread that cancels and the worker that polls it.
 */
public class CancelChecker {
    private volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
