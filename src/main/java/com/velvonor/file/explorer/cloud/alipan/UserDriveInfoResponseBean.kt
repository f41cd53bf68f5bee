/*
 * Gson maps the snake_case JSON drive id keys onto these properties; only the default drive id is
 * declared non-null.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserDriveInfoResponseBean(
    @field:SerializedName("default_drive_id")
    val deriveId: String,
    @field:SerializedName("resource_drive_id")
    val resourceDriveId: String?,
    @field:SerializedName("backup_drive_id")
    val backupDriveId: String?
)
