/*
 * Wraps a single order string, which Gson reads from the JSON key order_info.
 */
package com.velvonor.file.explorer.pro.account.mode

import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code for this one field.
 */
@Keep
@Parcelize
data class AlipayData(
    @SerializedName(value = "order_info")
    val orderInfo: String
) : Parcelable
