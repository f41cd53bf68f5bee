package app.functions

/**
 * Has a single abstract method, so a one-argument lambda can implement it.
 */
public fun interface Function1<in P1, out R> : Function<R> {
    /** Invokes the function with the specified argument. */
    public operator fun invoke(p1: P1): R
}
