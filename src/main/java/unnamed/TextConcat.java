package unnamed;

/** Joins text with a number after it. */
public final class TextConcat {
    private TextConcat() {
    }

    /** The prefix followed by the number, as in "... HTTP 404". */
    public static String prefixed(int value, String prefix) {
        return prefix + value;
    }
}
