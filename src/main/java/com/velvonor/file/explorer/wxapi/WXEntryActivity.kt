/*
 * Receives WeChat sign-in callbacks through the SDK's event handler and turns a successful auth
 * response into either a login or an account-binding call on the view model. Results reach the
 * screen through four LiveData streams watched by observers set up in onCreate. The SDK api is
 * stored in onCreate before any intent is handled, so onNewIntent can rely on it. Denied,
 * cancelled or other failed responses, non-auth responses and unknown state strings all close the
 * activity.
 */
package com.velvonor.file.explorer.wxapi

import account.AccountManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import app.ui.BaseActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import kotlinx.coroutines.launch
import wechat.WXApiHolder
import wechatui.WXEntryObserver
import wechatui.WXEntryViewModel

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    companion object {
        const val DEFAULT_ERROR_CODE = 0
    }

    private val viewModel: WXEntryViewModel by viewModels()
    private lateinit var wxApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXApiHolder.instance.wxApi
        // Only a fresh creation passes the launch intent to the SDK, so recreating the activity
        // from saved state does not handle the same response twice.
        if (savedInstanceState == null) {
            wxApi.handleIntent(intent, this)
        }
        // The second argument differs per stream: 0 for state, 1 for event, 2 for result and 3 for
        // bindResult.
        viewModel.state.observe(this, WXEntryObserver(this, 0))
        viewModel.event.observe(this, WXEntryObserver(this, 1))
        viewModel.result.observe(this, WXEntryObserver(this, 2))
        viewModel.bindResult.observe(this, WXEntryObserver(this, 3))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest callback before the SDK parses it.
        setIntent(intent)
        wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_AUTH_DENIED -> finish()
                BaseResp.ErrCode.ERR_USER_CANCEL -> finish()
                BaseResp.ErrCode.ERR_OK -> {
                    // The state string comes back from the auth request and chooses between login,
                    // binding or closing.
                    when (resp.state) {
                        "com.velvonor.file.explorer_login" -> {
                            val model = viewModel
                            val code = resp.code!!
                            // The code is asserted non-null on success, and login runs in
                            // viewModelScope, so it is cancelled along with the view model.
                            model.viewModelScope.launch { model.login(code) }
                        }
                        "com.velvonor.file.explorer_bind" -> {
                            val model = viewModel
                            val code = resp.code!!
                            val token = AccountManager.getToken()
                            // With no stored token the bind result is set to false at once and
                            // bind is never called.
                            if (token == null) {
                                // Binding needs a signed-in account
                                model.mutableBindResult.value = false
                            } else {
                                model.viewModelScope.launch { model.bind(token, code) }
                            }
                        }
                        else -> finish()
                    }
                }
                else -> finish()
            }
        } else {
            finish()
        }
    }
}
