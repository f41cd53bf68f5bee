package app.result;

/** A result waiting to be handed to its callback on the main thread (DispatchRunnable PENDING_RESULT_DELIVER). */
public class PendingResult {
    public final Object request;
    public final Callback callback;

    public PendingResult(Object request, Callback callback) {
        this.request = request;
        this.callback = callback;
    }

    public interface Callback {
        void onResult(Object request, Object result);
    }
}
