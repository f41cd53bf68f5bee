package update;

import android.app.Activity;

/**
 * An in-app updater: checks the store for a newer version; interactive checks tell the user the
 * outcome.
 */
public interface IAppUpdater {
    void checkUpdate(Activity activity, boolean interactive);
}
