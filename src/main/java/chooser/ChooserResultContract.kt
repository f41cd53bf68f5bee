package chooser

import actions.ChooserActions
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.velvonor.file.explorer.picker.FileChooserActivity

/**
 * Kind 0: several files from the app's picker (input: a MIME type). The picker answers two or more
 * Uris in EXTRA_STREAM and one in the data; a cancel answers an empty list.
 */
class ChooserResultContract(@JvmField val kind: Int) : ActivityResultContract<String?, List<Uri>>() {

    override fun createIntent(context: Context, input: String?): Intent =
        Intent(ChooserActions.ACTION_CHOOSE).setClass(context, FileChooserActivity::class.java)
            .setType(input ?: "*/*")
            .putExtra(ChooserViewModel.KEY_MULTI_SELECT, true)

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
        if (resultCode != Activity.RESULT_OK || intent == null) return emptyList()
        @Suppress("DEPRECATION")
        val stream = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
        return stream ?: listOfNotNull(intent.data)
    }
}
