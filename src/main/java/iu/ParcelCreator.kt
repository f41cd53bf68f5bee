package iu

import android.os.Parcel
import android.os.Parcelable
import com.velvonor.file.explorer.pro.account.mode.ApiResult
import com.velvonor.file.explorer.pro.account.mode.ApiResultWithoutData

/**
 * Reads the account server's answers back from a parcel, in the order they write themselves:
 * kind 2 an ApiResult, kind 3 an ApiResultWithoutData.
 */
@Suppress("UNCHECKED_CAST")
class ParcelCreator<T>(private val kind: Int) : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T {
        val status = source.readString()!!
        val msg = source.readString()!!
        val errCode = source.readInt()
        return when (kind) {
            2 -> ApiResult(status, msg, errCode, source.readParcelable<Parcelable>(ApiResult::class.java.classLoader))
            else -> ApiResultWithoutData(status, msg, errCode)
        } as T
    }

    override fun newArray(size: Int): Array<T?> = arrayOfNulls<Any>(size) as Array<T?>
}
