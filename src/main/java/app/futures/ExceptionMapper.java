/*
 * Member-less type whose parameter fixes the throwable type that Futures methods throw.
 */
package app.futures;

public interface ExceptionMapper<T extends Throwable> {
}
