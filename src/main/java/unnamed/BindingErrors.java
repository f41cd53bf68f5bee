package unnamed;

/** What a view binding does when a layout lacks a view it needs. */
public final class BindingErrors {
    private BindingErrors() {
    }

    public static void missingView(String message) {
        throw new NullPointerException(message);
    }
}
