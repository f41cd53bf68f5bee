package unnamed;

/** Which kind of player holds playback now; guarded by INSTANCE. */
public final class PlayerRegistry {
    public static final PlayerRegistry INSTANCE = new PlayerRegistry();
    public static PlayerType activeType;

    private PlayerRegistry() {
    }
}
