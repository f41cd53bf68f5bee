/*
 * Holds an error reply's code, message and request id; two flags match the code exactly, false
 * when code is null.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep

@Keep
data class AliPanErrResponse(
    @Suppress("unused")
    val code: String?,
    val message: String?,
    val requestId: String?
) {
    val isInvalidClientSecret: Boolean
        get() {
            return code == "InvalidClientSecret"
        }

    val isRefreshTokenExpired: Boolean
        get() {
            return code == "RefreshTokenExpired"
        }
}
