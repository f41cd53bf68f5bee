package wechatui

import android.widget.Toast
import androidx.lifecycle.Observer
import com.velvonor.file.explorer.wxapi.WXEntryActivity

/**
 * WXEntryActivity's observers: 0 the busy state, 1 a message, 2 the sign-in result, 3 the bind
 * result. A result closes the screen; a failed one says why.
 */
class WXEntryObserver(private val activity: WXEntryActivity, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {}
            1 -> if (value != null) Toast.makeText(activity, value.toString(), Toast.LENGTH_SHORT).show()
            2 -> {
                val result = value as ActionResult
                if (!result.success && result.message != null) {
                    Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show()
                }
                activity.finish()
            }
            else -> activity.finish()
        }
    }
}
