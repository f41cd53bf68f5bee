package handler;

import stream.Stream;

/**
 * Provider of a `Stream`.
 */
public interface MonitorProvider<T> {

    /**
     * Returns the provided `Stream`.
     */
    Stream<T> getMonitor();

}
