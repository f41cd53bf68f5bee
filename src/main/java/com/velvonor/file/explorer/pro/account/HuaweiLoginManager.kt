package com.velvonor.file.explorer.pro.account

/**
 * Binding a Huawei ID to the account. Huawei's sign-in is not part of this build (see
 * AccountViewModel.bindHuawei): the user always backs out.
 */
object HuaweiLoginManager {
    sealed class LoginStatus {
        object Loading : LoginStatus()
        class Error(val message: String) : LoginStatus()
        object Success : LoginStatus()
        object AlreadyBound : LoginStatus()
        object Cancelled : LoginStatus()
    }
}
