package handler;

/**
 * A queue of elements.
 */
public interface Queue<T> {

    /**
     * Clears this queue.
     */
    void clear();

    /**
     * Returns `true` if this queue contains no elements.
     *
     * @return `true` if this queue contains no elements.
     */
    boolean isEmpty();

    /**
     * Offer the specified element to this queue.
     *
     * @param item
     *            element to offer.
     * @return `true` if the element was offered successfully.
     */
    boolean offer(T item);

    /**
     * Poll an element from the queue.
     *
     * @return the element that was polled from the queue.
     * @throws Exception
     *             if the polling operation fails.
     */
    T poll() throws Exception;

}
