package com.velvonor.file.explorer.pro.account

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.R

/**
 * The China pro offer (pref "cn_sku_config"): amounts in cents, duration in days, -1 for ever.
 */
@Keep
data class Sku(
    @SerializedName("sku_id") val skuId: Int,
    @SerializedName("ori_amount") val oriAmount: Int,
    val amount: Int,
    val duration: Int
) {
    /** What the price pays for, after the "/" of the price. */
    fun duration(): String =
        if (duration < 0) FileApp.getAppContext().getString(R.string.pro_duration_lifetime)
        else FileApp.getAppContext().getString(R.string.pro_duration_days, duration)
}
