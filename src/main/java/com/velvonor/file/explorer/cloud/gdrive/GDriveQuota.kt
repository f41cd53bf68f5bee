/*
 * Drive storage quota: usage is always present, limit may be null.
 */
package com.velvonor.file.explorer.cloud.gdrive

import androidx.annotation.Keep

@Keep
data class GDriveQuota(
    val limit: Long?,
    val usage: Long
)
