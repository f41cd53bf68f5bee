package unnamed;

/**
 * The app-open ad shown over the app's start. Ads never load in this build (ads.AdHelper), so no
 * session is ever current and AppOpenAdActivity closes at once.
 */
public final class AppOpenAdManager {
    public static final State state = new State();

    public static final class State {
        /** The session whose ad is to be shown, or null. */
        public volatile AppOpenAdSession currentSession;
    }
}
