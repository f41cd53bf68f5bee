package config;

/** Build-time switches of the app. */
public final class AppConfig {
    /** Leaves the messengers' folders under Android/data out of the file searches. */
    public static boolean skipAppDataPaths = false;

    private AppConfig() {
    }
}
