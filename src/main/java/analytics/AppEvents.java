package analytics;

import update.IAppUpdater;

/**
 * App-wide hooks of the outside services. The in-app updater is a store service this build does
 * not have, so none is registered and update checks do nothing.
 */
public class AppEvents {
    public static IAppUpdater updater;
}
