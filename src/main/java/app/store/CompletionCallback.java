package app.store;

/** Called on the store's worker thread once queued store work has finished. */
public interface CompletionCallback {
    void onComplete();
}
