package contracts

import actions.ChooserActions
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.prefs.AppSettings
import chooser.ChooserViewModel
import com.velvonor.file.explorer.picker.FileChooserActivity
import com.velvonor.file.explorer.splash.SplashActivity

/**
 * The app's own screens that answer with a result, by kind: 3 picks a file (input: a MIME type),
 * 4 picks a folder, 5 picks where to save (input: the suggested name); each answers the picked
 * Uri, or null. 14 is the privacy step: the splash screen alone, which closes once the user agrees;
 * it answers whether the privacy policy is agreed.
 */
class AppResultContract(@JvmField val kind: Int) : ActivityResultContract<Any?, Any?>() {

    override fun createIntent(context: Context, input: Any?): Intent = when (kind) {
        3 -> Intent(ChooserActions.ACTION_CHOOSE).setClass(context, FileChooserActivity::class.java)
            .setType(input as? String ?: "*/*")
        4 -> Intent(context, FileChooserActivity::class.java)
            .putExtra(ChooserViewModel.KEY_PICK_DIRECTORIES, true)
        5 -> Intent(ChooserActions.ACTION_SAVE).setClass(context, FileChooserActivity::class.java)
            .putExtra("key.name", input as? String)
        14 -> Intent(context, SplashActivity::class.java).putExtra("extra.delay_finish", true)
        else -> throw IllegalArgumentException("Unknown result contract kind $kind")
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Any? = when (kind) {
        14 -> AppSettings.isPrivacyAgreed()
        else -> if (resultCode == Activity.RESULT_OK) intent?.data else null
    }
}
