/*
 * Throws a NullPointerException with the given message, so the method never returns normally.
 */
package unnamed;

public final class Throwables {
    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }
}
