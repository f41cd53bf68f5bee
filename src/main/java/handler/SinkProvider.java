package handler;

import stream.Source;

/**
 * Provider of a `Source`.
 */
public interface SinkProvider<T> {

    /**
     * Returns the provided `Source`.
     */
    Source<T> getSink();

}
