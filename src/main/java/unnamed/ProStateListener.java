package unnamed;

/**
 * Hears the user's pro state change (see ProManager).
 */
public interface ProStateListener {
    void onProStateChanged(boolean isPro);
}
