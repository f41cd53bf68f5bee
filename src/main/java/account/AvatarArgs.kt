package account

import android.app.Activity
import android.net.Uri

/**
 * What AvatarClipActivity is started with: the picked image, extra "uri".
 */
class AvatarArgs(activity: Activity) {
    val uri: Uri? = activity.intent.getParcelableExtra(EXTRA_URI)

    companion object {
        const val EXTRA_URI = "uri"
    }
}
