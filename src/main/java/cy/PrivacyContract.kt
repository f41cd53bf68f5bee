package cy

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.prefs.AppSettings
import com.velvonor.file.explorer.splash.SplashActivity

/**
 * The privacy step alone: the splash screen in its finish-after-agreeing mode. The result is
 * true when the user left it without agreeing.
 */
class PrivacyContract : ActivityResultContract<Unit?, Boolean>() {
    override fun createIntent(context: Context, input: Unit?): Intent =
        Intent(context, SplashActivity::class.java).putExtra("extra.delay_finish", true)

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean = !AppSettings.isPrivacyAgreed()
}
