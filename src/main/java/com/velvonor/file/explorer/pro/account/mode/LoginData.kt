/*
 * Carries an ltoken, a User and a register flag as one Parcelable.
 */
package com.velvonor.file.explorer.pro.account.mode

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class LoginData(
    val ltoken: String,
    val user: User,
    val register: Boolean
) : Parcelable
