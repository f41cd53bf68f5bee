package sa

import android.content.Context
import android.widget.Toast
import com.velvonor.file.explorer.R

/**
 * Tells the user why an account action can't go on; 6 is "not signed in".
 */
object ErrorHandler {
    @JvmStatic
    fun showError(context: Context, code: Int) {
        val message = if (code == 6) R.string.you_have_not_logged_in_yet else R.string.account_error
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
