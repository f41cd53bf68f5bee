/*
 * Mirrors the nested response inside AlipayResult; snake_case property names let Gson match JSON
 * keys without SerializedName.
 */
package com.velvonor.file.explorer.pro.account.mode

import androidx.annotation.Keep

@Keep
data class AlipayResponse(
    val code: String,
    val msg: String,
    val app_id: String,
    val out_trade_no: String,
    val trade_no: String,
    val total_amount: String,
    val seller_id: String,
    val charset: String,
    val timestamp: String
)
