/*
 * Request body for a new entry, where a folder is created by passing GDRIVE_DIR_MIME as its
 * mimeType.
 */
package com.velvonor.file.explorer.cloud.gdrive

import androidx.annotation.Keep

@Keep
data class GDriveFileCreate(
    val name: String,
    val mimeType: String,
    val parents: List<String>,
)
