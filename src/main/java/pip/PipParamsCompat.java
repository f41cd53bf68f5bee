package pip;

import android.app.PictureInPictureParams;
import android.os.Build;

/** Picture-in-picture settings of Android 12 and later. */
public final class PipParamsCompat {
    private PipParamsCompat() {
    }

    /** The video keeps its frame while the window is resized. */
    public static void applyExtras(PictureInPictureParams.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setSeamlessResizeEnabled(true);
        }
    }
}
