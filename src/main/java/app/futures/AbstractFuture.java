/*
 * Empty Future base type extended by CancelableFuture and ResultFuture.
 */
package app.futures;

import java.util.concurrent.Future;

public abstract class AbstractFuture<V> implements Future<V> {
}
