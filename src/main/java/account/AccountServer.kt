package account

import android.os.Parcelable
import com.velvonor.file.explorer.pro.account.mode.AlipayData
import com.velvonor.file.explorer.pro.account.mode.ApiResult
import com.velvonor.file.explorer.pro.account.mode.ApiResultWithoutData
import com.velvonor.file.explorer.pro.account.mode.LoginData
import com.velvonor.file.explorer.pro.account.mode.User

/**
 * The app's account and pay server: sign-in with a WeChat code, binding WeChat to the account,
 * orders (0 WeChat Pay, 1 Alipay) and their confirmation.
 *
 * Stand-in: the server is not part of this build, so every call is refused and nobody signs in or
 * pays.
 */
object AccountServer {
    const val ERR_UNAVAILABLE = -1
    private const val MESSAGE = "The account server is not available"

    private fun <T : Parcelable> refused(): ApiResult<T> = ApiResult("fail", MESSAGE, ERR_UNAVAILABLE, null)

    fun loginWithWechat(code: String): ApiResult<LoginData> = refused()

    fun bindWechat(token: String, code: String): ApiResult<User> = refused()

    fun createOrder(payMethod: Int, skuId: Int, token: String): ApiResult<AlipayData> = refused()

    fun confirmWechatPay(token: String, prepayId: String): ApiResultWithoutData =
        ApiResultWithoutData("fail", MESSAGE, ERR_UNAVAILABLE)
}
