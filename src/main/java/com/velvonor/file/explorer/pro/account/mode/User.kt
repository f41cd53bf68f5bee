package com.velvonor.file.explorer.pro.account.mode

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * An account of the app's account server; registerTime is in milliseconds.
 */
@Keep
@Parcelize
data class User(
    val nickname: String,
    @SerializedName("register_time") val registerTime: Long,
    val account: Account?
) : Parcelable
