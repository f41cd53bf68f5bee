package config;

/**
 * Remote configuration switch. No remote configuration service is reached from this build, so the
 * built-in defaults (the plain policy and service pages) stay in force.
 */
public class RemoteConfig {

    private static volatile boolean remoteEnabled = false;

    public static boolean isRemoteEnabled() {
        return remoteEnabled;
    }
}
