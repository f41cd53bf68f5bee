/*
 * Request body for a rename, sending the new name together with a mimeType.
 */
package com.velvonor.file.explorer.cloud.gdrive

import androidx.annotation.Keep

@Keep
data class GDriveFileRename(
    val name: String,
    val mimeType: String,
)
