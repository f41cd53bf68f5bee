/*
 * Pairs a sign and its type with the nested AlipayResponse, read from sign_type and
 * alipay_trade_app_pay_response.
 */
package com.velvonor.file.explorer.pro.account.mode

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class AlipayResult(
    @SerializedName("sign_type")
    val signType: String,
    val sign: String,
    @SerializedName(value = "alipay_trade_app_pay_response")
    val response: AlipayResponse
)
