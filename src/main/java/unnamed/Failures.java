package unnamed;

/** Throws for a child index past a ViewGroup's children, or for a state or argument a caller refuses. */
public final class Failures {
    private Failures() {
    }

    public static void outOfRange() {
        throw new IndexOutOfBoundsException();
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
