/*
 * Holds one shared int, 0, set in a static block.
 */
package app.util;

public class Constants {
    public static final int DEFAULT_INT;

    static {
        DEFAULT_INT = 0;
    }
}
