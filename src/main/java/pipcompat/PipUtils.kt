/*
 * Enters picture-in-picture with the given params and returns the framework's answer, whether the
 * activity entered it.
 */
package pipcompat

import android.app.Activity
import android.app.PictureInPictureParams
import android.os.Build
import androidx.annotation.RequiresApi

/** Picture-in-picture calls of Android 8 and later. */
@RequiresApi(Build.VERSION_CODES.O)
object PipUtils {
    @JvmStatic
    fun enterPictureInPicture(activity: Activity, params: PictureInPictureParams): Boolean =
        activity.enterPictureInPictureMode(params)
}
