/*
 * Declares a three-argument function type that adds no invoke member itself.
 */
package app.functions

public interface Function3<in P1, in P2, in P3, out R> : Function<R>
