/*
 * Carries a nullable secret plus the server time, which Gson reads from the JSON key server_time.
 */
package com.velvonor.file.explorer.cloud.server

import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class NetDiskConfig(
    val secret: String?,
    @SerializedName(value = "server_time")
    val serverTime: Long,
) : Parcelable
