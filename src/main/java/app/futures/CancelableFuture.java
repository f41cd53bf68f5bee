/*
 * Wraps another future and gives it a cancel operation that runs a separate canceler instead of
 * cancelling the wrapped future. A shared cancelled flag, guarded by a read-write lock, makes
 * isDone and isCancelled report true once cancel succeeds, while both get calls pass straight to
 * the wrapped future. cancel holds the write lock and the status checks take the read lock, so a
 * status read never sees a cancel halfway through.
 */
package app.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import errors.ExceptionMappers;
import errors.ExceptionMappers.ThrowableWrapper;
import tasks.TaskFutures.CancelableTask;

public class CancelableFuture<V> extends AbstractFuture<V> {
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public final AbstractFuture<V> future;
    public final Canceler canceler;

    public CancelableFuture(AbstractFuture<V> future,
                            Canceler canceler) {
        this.future = future;
        this.canceler = canceler;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // isDone below takes the read lock while this thread holds the write lock;
        // ReentrantReadWriteLock allows that, so the nested call does not block.
        lock.writeLock().lock();
        try {
            // A future that is already done or already cancelled returns false without running the
            // canceler.
            if (!isDone() && !cancelled.getAndSet(true)) {
                try {
                    ((CancelableTask) canceler).cancel();
                    return true;
                } catch (Throwable e) {
                    // Roll the flag back so a failed cancel leaves the future uncancelled and a
                    // later cancel may try again; the error is rethrown after mapping.
                    cancelled.set(false);
                    throw (ExceptionMappers) ((ThrowableWrapper) ExceptionMappers.THROWABLE_MAPPER).map(e);
                }
            }
            return false;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean isCancelled() {
        lock.readLock().lock();
        try {
            return cancelled.get();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean isDone() {
        lock.readLock().lock();
        try {
            return cancelled.get() || future.isDone();
        } finally {
            lock.readLock().unlock();
        }
    }

    public interface Canceler {
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public V get(long timeout,
                 TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }
}
