/*
 * Receives WeChat payment callbacks and, on success, passes the returned prepay id together with
 * the signed-in account's token to the view model's confirm call. Its results reach the screen
 * through three LiveData streams watched by observers. A cancelled payment or a communication
 * error shows a message before closing; any other error, or any non-payment response, closes
 * silently.
 */
package com.velvonor.file.explorer.wxapi

import account.AccountManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import app.ui.BaseActivity
import com.velvonor.file.explorer.R
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import kotlinx.coroutines.launch
import wechat.WXApiHolder
import wechatui.ActionResult
import wechatui.WXPayObserver
import wechatui.WXPayViewModel

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    companion object {
        const val DEFAULT_ERROR_CODE = 0
    }

    private val viewModel: WXPayViewModel by viewModels()
    private lateinit var wxApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXApiHolder.instance.wxApi
        // Unlike the sign-in entry activity, the launch intent is handled here even when the
        // activity is recreated from saved state.
        wxApi.handleIntent(intent, this)
        // The second argument differs per stream: 0 for state, 1 for event and 2 for payResult.
        viewModel.state.observe(this, WXPayObserver(this, 0))
        viewModel.event.observe(this, WXPayObserver(this, 1))
        viewModel.payResult.observe(this, WXPayObserver(this, 2))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // The cast to PayResp relies on this type check, so only pay commands reach it.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when ((resp as PayResp).errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    val prepayId: String = resp.prepayId
                    val model = viewModel
                    // A missing login is reported as a failed ActionResult with a message, and
                    // confirm is skipped.
                    if (!AccountManager.isLoggedIn()) {
                        model.mutablePayResult.value = ActionResult(false, model.getString(R.string.you_have_not_logged_in_yet))
                    } else {
                        // The assertion relies on isLoggedIn being true only when a token is
                        // present.
                        val token = AccountManager.getToken()!!
                        model.viewModelScope.launch { model.confirm(token, prepayId) }
                    }
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    BaseActivity.showMessage(this, R.string.pay_cancel)
                    finish()
                }
                BaseResp.ErrCode.ERR_COMM -> {
                    BaseActivity.showMessage(this, R.string.pay_failure)
                    finish()
                }
                else -> finish()
            }
        } else {
            finish()
        }
    }
}
