/*
 * Wraps the storage quota object returned by a Drive about request.
 */
package com.velvonor.file.explorer.cloud.gdrive

import androidx.annotation.Keep

@Keep
data class GDriveAboutResp(
    val storageQuota: GDriveQuota,
)
