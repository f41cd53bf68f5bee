package handler;

import stream.Collection2;

/**
 * A `Filter` that decides whether an element is accepted.
 */
public interface Filter<T> extends Collection2<T> {

    /**
     * Returns `true` if the element is accepted by the filter.
     */
    boolean accept( T obj );

}
