package account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvonor.file.explorer.pro.account.HuaweiLoginManager
import com.velvonor.file.explorer.pro.account.mode.User
import java.text.SimpleDateFormat

/**
 * The account screens' state: the signed-in user and its register time, the Huawei ID binding,
 * and the China pro purchase (its server answer and its message).
 */
class AccountViewModel : ViewModel() {
    /** Set once the purchase asked for by the screen's intent has started. */
    var autoPurchaseStarted = false

    val userLiveData = MutableLiveData<User?>(AccountManager.currentUser())
    val statusLiveData = MutableLiveData<HuaweiLoginManager.LoginStatus>()
    val timeLiveData = MutableLiveData<String?>(
        AccountManager.currentUser()?.let { SimpleDateFormat("yyyy/MM/dd").format(it.registerTime) }
    )

    /** The server's message when an order failed. */
    val purchaseEvent = MutableLiveData<String>()

    /** Whether the last order went through. */
    val purchaseState = MutableLiveData<Boolean>()

    /** Orders pro with pay method 0 (WeChat Pay) or 1 (Alipay). */
    suspend fun purchase(payMethod: Int, skuId: Int, token: String) {
        val result = AccountServer.createOrder(payMethod, skuId, token)
        purchaseState.value = result.isSuccess()
        if (!result.isSuccess()) {
            purchaseEvent.value = result.msg
        }
    }

    /** Binds a Huawei ID to the account; without Huawei's sign-in the user backs out. */
    fun bindHuawei() {
        statusLiveData.value = HuaweiLoginManager.LoginStatus.Cancelled
    }
}
