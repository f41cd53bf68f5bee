package wechatui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import account.AccountServer

/**
 * WXPayEntryActivity's work after WeChat Pay answered: the account server confirms the order.
 */
class WXPayViewModel(application: Application) : AndroidViewModel(application) {
    /** True while the server is asked. */
    val state = MutableLiveData<Boolean>()

    /** A message for the user. */
    val event = MutableLiveData<String>()

    val mutablePayResult = MutableLiveData<ActionResult>()
    val payResult: LiveData<ActionResult> = mutablePayResult

    fun getString(resId: Int): String = getApplication<Application>().getString(resId)

    fun confirm(token: String, prepayId: String) {
        state.value = true
        val answer = AccountServer.confirmWechatPay(token, prepayId)
        state.value = false
        mutablePayResult.value = ActionResult(answer.status == "suc", answer.msg)
    }
}
