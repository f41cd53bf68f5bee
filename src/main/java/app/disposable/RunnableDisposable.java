/*
 * Runs a stored Runnable at most once on dispose by swapping the AtomicReference value to null,
 * and a null value also means disposed. A null runnable passed to the constructor therefore gives
 * an instance that is already disposed.
 */
package app.disposable;

import java.util.concurrent.atomic.AtomicReference;

public final class RunnableDisposable extends AtomicReference<Runnable> implements Ordered {

    public RunnableDisposable(Runnable runnable) {
        super(runnable);
    }

    public final boolean isDisposed() {
        return get() == null;
    }

    @Override
    public final void dispose() {
        // The plain get skips the write when the instance is already disposed; getAndSet then lets
        // only one of several racing callers receive the Runnable.
        if (get() != null) {
            Runnable r = getAndSet(null);
            if (r != null) {
                r.run();
            }
        }
    }

    @Override
    public String toString() {
        return "RunnableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
    }
}
