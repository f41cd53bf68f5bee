package compat;

import android.os.Build;

/** Platform versions the code branches on. */
public final class SdkVersions {
    /** Android 13 (T) or later: typed getParcelable. */
    public static final boolean ATLEAST_T = Build.VERSION.SDK_INT >= 33;

    private SdkVersions() {
    }
}
