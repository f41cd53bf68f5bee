/*
 * Models the same response shape as ApiResult without the payload, for replies carrying only a
 * status, a message and an error code.
 */
package com.velvonor.file.explorer.pro.account.mode

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import iu.ParcelCreator

@Keep
data class ApiResultWithoutData(
    val status: String,
    val msg: String,
    @SerializedName("err_code") val errCode: Int
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApiResultWithoutData> = ParcelCreator(3)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status)
        dest.writeString(msg)
        dest.writeInt(errCode)
    }
}
