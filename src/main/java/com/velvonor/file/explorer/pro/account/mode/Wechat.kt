/*
 * A nickname and avatar string, Parcelable through the generated @Parcelize code.
 */
package com.velvonor.file.explorer.pro.account.mode

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class Wechat(
    val nickname: String,
    val avatar: String
) : Parcelable
