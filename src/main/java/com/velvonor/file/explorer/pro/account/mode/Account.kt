/*
 * Holds an email plus Wechat and Huawei details; any of the three may be null.
 */
package com.velvonor.file.explorer.pro.account.mode

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class Account(
    val email: String?,
    val wechat: Wechat?,
    val huawei: Huawei?
) : Parcelable
