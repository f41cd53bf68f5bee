/*
 * Read-only Future view over a SettableResult: it cannot be cancelled, reports done once the
 * result holds a value or a failure, and waits through awaitResult. Every failure from waiting,
 * including the stored failure and timeouts, reaches the caller wrapped in ExecutionException.
 */
package app.futures;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import errors.ExceptionMappers;
import errors.ExceptionMappers.ThrowableWrapper;

public class ResultFuture<V> extends AbstractFuture<V> {
    public SettableResult<V, ?> result;

    public ResultFuture(SettableResult<V, ?> result) {
        this.result = result;
    }

    @Override
    public V get() throws ExecutionException {
        try {
            // A timeout of 0 makes awaitResult wait with no limit.
            return Objects.requireNonNull(result).awaitResult(0, TimeUnit.SECONDS);
        } catch (Throwable e) {
            throw new ExecutionException(e);
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        result.lock.lock();
        try {
            // Done once either a value or a failure is set.
            return result.failure != null || result.value != null;
        } finally {
            result.lock.unlock();
        }
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws ExecutionException {
        try {
            V result = this.result.awaitResult(timeout, unit);
            if (result != null) {
                return result;
            }
            // awaitResult returns null only when the wait expired; the mapped TimeoutException
            // thrown here is caught below, so a timeout surfaces as ExecutionException, not
            // TimeoutException.
            throw ((ThrowableWrapper) ExceptionMappers.THROWABLE_MAPPER).map(new TimeoutException("Timeout expired"));
        } catch (Throwable e) {
            throw new ExecutionException(e);
        }
    }
}
