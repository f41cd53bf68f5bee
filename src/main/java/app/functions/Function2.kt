package app.functions

/**
 * Has a single abstract method, so a two-argument lambda can implement it.
 */
public fun interface Function2<in P1, in P2, out R> : Function<R> {
    /** Invokes the function with the specified arguments. */
    public operator fun invoke(p1: P1, p2: P2): R
}
