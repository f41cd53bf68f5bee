package unnamed;

/** Backgrounds of the placeholder cover: light grey by day, dark grey at night. */
public final class CoverColors {
    public static final int dayBackground = 0xFFE0E0E0;
    public static final int nightBackground = 0xFF303030;

    private CoverColors() {
    }
}
