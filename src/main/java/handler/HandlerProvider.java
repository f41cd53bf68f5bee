package handler;

import stream.Sink;

/**
 * Provider of a `Sink`.
 */
public interface HandlerProvider<T> {

    /**
     * Returns the provided `Sink`.
     */
    Sink<T> getHandler();

}
