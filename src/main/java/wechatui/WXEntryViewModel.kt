package wechatui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.AccountServer

/**
 * WXEntryActivity's work with the code WeChat's sign-in gave: signing in to the account server, or
 * binding WeChat to the signed-in account.
 */
class WXEntryViewModel : ViewModel() {
    /** True while the server is asked. */
    val state = MutableLiveData<Boolean>()

    /** A message for the user. */
    val event = MutableLiveData<String>()

    val mutableResult = MutableLiveData<ActionResult>()
    val result: LiveData<ActionResult> = mutableResult

    val mutableBindResult = MutableLiveData<Boolean>()
    val bindResult: LiveData<Boolean> = mutableBindResult

    fun login(code: String) {
        state.value = true
        val answer = AccountServer.loginWithWechat(code)
        state.value = false
        mutableResult.value = ActionResult(answer.isSuccess(), answer.msg)
    }

    fun bind(token: String, code: String) {
        state.value = true
        val answer = AccountServer.bindWechat(token, code)
        state.value = false
        if (!answer.isSuccess()) event.value = answer.msg
        mutableBindResult.value = answer.isSuccess()
    }
}
