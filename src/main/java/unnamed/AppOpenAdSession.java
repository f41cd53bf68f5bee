package unnamed;

/**
 * One showing of an app-open ad: its id (AppOpenAdActivity's extra "app_open_ad_session_id") and
 * the channel that hears how it ended.
 */
public final class AppOpenAdSession {
    public final String id;
    public final ResultChannel resultChannel = new ResultChannel();

    public AppOpenAdSession(String id) {
        this.id = id;
    }

    /** Until the ad's end was told. */
    public boolean isActive() {
        return !resultChannel.isClosed();
    }
}
