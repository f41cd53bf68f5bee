/*
 * Holds the active day count and a User, with Gson mapping active_days and from_user_info_sync.
 */
package com.velvonor.file.explorer.pro.account.mode

import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * The sync flag defaults to false when it is omitted.
 */
@Keep
@Parcelize
data class RedeemResult(
    @SerializedName(value = "active_days") val activeDays: Int,
    val user: User,
    @SerializedName(value = "from_user_info_sync") val fromUserinfoSync: Boolean = false
) : Parcelable
