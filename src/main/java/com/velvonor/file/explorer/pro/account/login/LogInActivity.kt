package com.velvonor.file.explorer.pro.account.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContract
import app.ui.BaseActivity
import com.velvonor.file.explorer.R

/**
 * Signs in to the app's account server (page 8), or changes its password (page 6).
 *
 * Stand-in: the account server and its sign-in methods are not part of this build, so the screen
 * says so and closes without signing in (RESULT_CANCELED).
 */
class LogInActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Toast.makeText(this, R.string.account_sign_in_unavailable, Toast.LENGTH_SHORT).show()
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        const val EXTRA_PAGE = "page"

        /** Opens the sign-in; true when the user came back signed in. */
        @JvmField
        val REQUEST_CODE = object : ActivityResultContract<Boolean?, Boolean>() {
            override fun createIntent(context: Context, input: Boolean?): Intent =
                Intent(context, LogInActivity::class.java).putExtra(EXTRA_PAGE, 8)

            override fun parseResult(resultCode: Int, intent: Intent?): Boolean = resultCode == RESULT_OK
        }
    }
}
