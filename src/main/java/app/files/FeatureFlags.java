package app.files;

import android.os.Build;

/**
 * What the running Android version offers.
 */
public class FeatureFlags {
    public static final int SDK = Build.VERSION.SDK_INT;
    public static final boolean lightStatusSupported = SDK >= Build.VERSION_CODES.M;
    /** Content uris must replace file uris when sharing with other apps from Android 7. */
    public static final boolean useContentUri = SDK >= Build.VERSION_CODES.N;
    public static final boolean restrictFileUris = SDK >= Build.VERSION_CODES.N;
    public static final boolean quickSettingsTile = SDK >= Build.VERSION_CODES.N;
    public static final boolean shortcuts = SDK >= Build.VERSION_CODES.N_MR1;
    public static final boolean hasNotificationChannels = SDK >= Build.VERSION_CODES.O;
    public static final boolean isOreoOrAbove = SDK >= Build.VERSION_CODES.O;
    public static final boolean supportsPictureInPicture = SDK >= Build.VERSION_CODES.O;
    /** Picture-in-picture windows resize without cropping from Android 12. */
    public static final boolean pipExtrasSupported = SDK >= Build.VERSION_CODES.S;
    public static final boolean useExtendedFlags = SDK >= Build.VERSION_CODES.P;
    public static final boolean isAllFilesAccessSupported = SDK >= Build.VERSION_CODES.R;
    /** startForeground takes a foreground service type from Android 10. */
    public static final boolean supportsForegroundServiceType = SDK >= Build.VERSION_CODES.Q;
}
