/*
 * Holds one update record parsed by Gson, where three fields come from differently named JSON
 * keys, and carries it between Android components as a Parcelable. The write order in
 * writeToParcel and the read order in CREATOR must match field for field.
 */
package com.velvonor.file.explorer.utils.update

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

@Keep
data class UpdateData(
        @field:JsonName("ver_code") val verCode: Long,
        @field:JsonName("ver_name") val verName: String,
        val summary: String,
        @field:JsonName("link") val link: String,
        val action: Int,
        val flavor: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Adding or reordering a field means changing both this method and createFromParcel in the
     * same way.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(verCode)
        dest.writeString(verName)
        dest.writeString(summary)
        dest.writeString(link)
        dest.writeInt(action)
        dest.writeString(flavor)
    }

    companion object {
        /**
         * These name the two values the action field is compared against.
         */
        const val ACTION_DOWNLOAD = 0
        const val ACTION_JUMP = 1

        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateData> = object : Parcelable.Creator<UpdateData> {
            // The non-null assertions throw if the parcel holds a null string at any of the four
            // string slots.
            override fun createFromParcel(source: Parcel): UpdateData = UpdateData(
                source.readLong(), source.readString()!!, source.readString()!!, source.readString()!!,
                source.readInt(), source.readString()!!
            )

            override fun newArray(size: Int): Array<UpdateData?> = arrayOfNulls(size)
        }
    }
}
