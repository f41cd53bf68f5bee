/*
 * Launches the system folder picker, optionally opened at a given starting URI. On success it
 * persists read and write access to the chosen tree, so later grant checks can find it. It returns
 * true only when the result is OK and carries a URI; a cancel or a missing URI yields false.
 */
package app.storage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.activity.result.contract.ActivityResultContract

class OpenTreeContract(@JvmField val context: Context) :
    ActivityResultContract<Uri?, Boolean>() {
    override fun createIntent(ctx: Context, input: Uri?): Intent {
        return Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            .addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
            ).putExtra(
            DocumentsContract.EXTRA_INITIAL_URI,
            input
            )
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        return when(resultCode) {
            Activity.RESULT_OK -> {
                // An OK result with no data URI returns false and takes no permission.
                val uri = intent?.data ?: return false
                // The permission is taken through the context given to the constructor, not the
                // ctx passed to createIntent.
                context.contentResolver.takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                true
            }
            else -> false
        }
    }

}
