package app.functions

/**
 * As a fun interface, a zero-argument lambda converts to this type directly.
 */
public fun interface Function0<out R> : Function<R> {
    /** Invokes the function. */
    public operator fun invoke(): R
}
