package common;

/**
 * Hears how an ad request went: onFailed when no ad could be had, onResult when the ad step is
 * over (shown and closed, skipped or failed), onMessage for text the ad side passes on.
 */
public abstract class AdCallback {

    public void onFailed(String error) {
    }

    public void onResult(String action) {
    }

    public void onMessage(String message) {
    }
}
