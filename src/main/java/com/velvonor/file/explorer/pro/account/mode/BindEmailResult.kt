/*
 * Pairs a User with an ltoken string; Parcelize generates its Parcelable code.
 */
package com.velvonor.file.explorer.pro.account.mode

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class BindEmailResult(
    val user: User,
    val ltoken: String
) : Parcelable
