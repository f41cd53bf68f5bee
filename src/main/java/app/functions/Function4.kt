/*
 * Declares a four-argument function type that adds no invoke member itself.
 */
package app.functions

public interface Function4<in P1, in P2, in P3, in P4, out R> : Function<R>
