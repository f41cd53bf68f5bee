package unnamed;

/** The kind of player that holds the app's playback. */
public enum PlayerType {
    MUSIC
}
