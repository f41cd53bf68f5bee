package unnamed;

/** A child index past a ViewGroup's children. */
public final class Failures {
    private Failures() {
    }

    public static void outOfRange() {
        throw new IndexOutOfBoundsException();
    }
}
