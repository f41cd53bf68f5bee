package handler;

import app.disposable.Ordered;

/**
 * Marker interface for `Handler(s)` that should be ordered.
 */
public interface Listener<T> extends Handler<T>, Ordered {
}
