package handler;

import iteration.Iterable;

/**
 * Marker interface for `Handler(s)` that should be filtered.
 */
public interface Subscriber<T> extends Handler<T>, Iterable {
}
