package wechat

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.R

/**
 * The app's link to WeChat (OpenSDK), made on first use with the app id WeChat gave the app
 * (R.string.wechat_app_id).
 */
class WXApiHolder private constructor() {
    val wxApi: IWXAPI by lazy {
        val context = FileApp.getAppContext()
        WXAPIFactory.createWXAPI(context, context.getString(R.string.wechat_app_id), true)
    }

    companion object {
        @JvmField
        val instance = WXApiHolder()
    }
}
