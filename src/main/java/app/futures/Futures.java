/*
 * Static helpers that wait on a Future and turn every checked failure into the caller's chosen
 * throwable type through the supplied mapper, so callers handle one exception type.
 */
package app.futures;

import mapping.Mappers.ErrorMapper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Futures {

    public static <T, E extends Throwable> T getWithTimeout(Future<T> future, long timeout, TimeUnit unit, ExceptionMapper<E> mapper) throws E {
        try {
            return future.get(timeout, unit);
        } catch (InterruptedException e) {
            // Restore the interrupt status that catching InterruptedException cleared, so code
            // further up still sees the interruption after the mapped error is thrown.
            Thread.currentThread().interrupt();
            throw (E) ((ErrorMapper) mapper).map(e);
        } catch (ExecutionException | TimeoutException e) {
            throw (E) ((ErrorMapper) mapper).map(e);
        }
    }


    public static <T, E extends Throwable> T getOrThrow(Future<T> future, ExceptionMapper<E> mapper) throws E {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw (E) ((ErrorMapper) mapper).map(e);
        } catch (ExecutionException e) {
            throw (E) ((ErrorMapper) mapper).map(e);
        }
    }
}
