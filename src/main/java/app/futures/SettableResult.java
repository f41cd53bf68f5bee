/*
 * Holds a single value or failure that other threads wait for under a lock and condition. Writers
 * set the public value or failure fields and must signal the condition while holding the lock,
 * since awaitResult sleeps on it until one field becomes non-null; a null value therefore counts
 * as not yet set.
 */
package app.futures;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import errors.ExceptionMappers;
import errors.ExceptionMappers.ThrowableWrapper;

public class SettableResult<V, T extends Throwable> {
    public final ReentrantLock lock;
    public final Condition condition;

    public final String name;

    public V value;
    public T failure;


    public SettableResult(String name, ExceptionMapper<T> mapper) {
        this.name = name;
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
    }

    public V awaitResult(long timeout, TimeUnit unit) throws T {
        lock.lock();
        try {
            // A stored failure is checked before the value, so it wins if both are set.
            if (failure != null) {
                throw failure;
            }
            if (value != null) {
                return value;
            }

            if (timeout == 0) {  // No timeout, wait indefinitely
                while (value == null && failure == null) {
                    condition.await(); // Use infinite wait
                }
            } else {
                // Example: 2 SECONDS gives 2,000,000,000 ns; awaitNanos returns the time left and
                // the loop also absorbs spurious wakeups. A negative timeout gives a negative
                // budget and returns null at once when nothing is set yet.
                long nanos = unit.toNanos(timeout);
                while (value == null && failure == null) {
                    if (nanos <= 0L) {
                        return null; // Timeout expired
                    }
                    nanos = condition.awaitNanos(nanos);
                }
            }
            if (failure != null) {
                throw failure;
            }
            return value;
        } catch (InterruptedException e) {
            throw (T) ((ThrowableWrapper) ExceptionMappers.THROWABLE_MAPPER).map(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
