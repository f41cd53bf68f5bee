/*
 * Models a JSON response with a status, a message, an error code mapped from err_code and an
 * optional Parcelable payload, which can also be written into a Parcel.
 */
package com.velvonor.file.explorer.pro.account.mode

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import iu.ParcelCreator

@Keep
data class ApiResult<T : Parcelable>(
    val status: String,
    val msg: String,
    @SerializedName("err_code") val errCode: Int,
    val data: T?
) : Parcelable {

    companion object {
        const val STATUS_SUCCESS = "suc"

        @JvmField
        val CREATOR: Parcelable.Creator<ApiResult<*>> = ParcelCreator(2)
    }

    fun apiException(): ApiException = ApiException(errCode)

    /**
     * Exact, case-sensitive match on "suc"; any other status is a failure.
     */
    fun isSuccess(): Boolean = status == STATUS_SUCCESS

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Readers must consume fields in this same order.
        dest.writeString(status)
        dest.writeString(msg)
        dest.writeInt(errCode)
        dest.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

}
