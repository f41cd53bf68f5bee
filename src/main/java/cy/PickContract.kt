package cy

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.velvonor.file.explorer.pro.account.login.LogInActivity

/**
 * Opens a page of the account's sign-in screen (6 change password, 8 sign in) and gives back its
 * result code.
 */
class PickContract(private val page: Int) : ActivityResultContract<Unit?, Int>() {
    override fun createIntent(context: Context, input: Unit?): Intent =
        Intent(context, LogInActivity::class.java).putExtra(LogInActivity.EXTRA_PAGE, page)

    override fun parseResult(resultCode: Int, intent: Intent?): Int = resultCode
}
