/*
 * Parcelable holder of a required authorization code plus optional name and id, so it can be
 * passed between Android components.
 */
package com.velvonor.file.explorer.cloud.gdrive

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class GDriveAuthResult(
    val name: String?,
    val authCode: String,
    val id: String?,
) : Parcelable
