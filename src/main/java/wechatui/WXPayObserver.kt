package wechatui

import android.widget.Toast
import androidx.lifecycle.Observer
import com.velvonor.file.explorer.wxapi.WXPayEntryActivity

/**
 * WXPayEntryActivity's observers: 0 the busy state, 1 a message, 2 the pay result, which is told
 * and closes the screen.
 */
class WXPayObserver(private val activity: WXPayEntryActivity, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {}
            1 -> if (value != null) Toast.makeText(activity, value.toString(), Toast.LENGTH_SHORT).show()
            else -> {
                val result = value as ActionResult
                if (result.message != null) {
                    Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show()
                }
                activity.finish()
            }
        }
    }
}
