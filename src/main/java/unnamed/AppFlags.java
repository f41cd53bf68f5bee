package unnamed;

/**
 * A switch that SwitchPreferenceWithPro reads before its pro check. Nothing sets it, and no branch
 * depends on it.
 */
public final class AppFlags {
    public static boolean enabled;
}
