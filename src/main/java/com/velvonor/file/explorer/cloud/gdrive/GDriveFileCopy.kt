/*
 * Request body that names the copy and lists the parent folders it goes into.
 */
package com.velvonor.file.explorer.cloud.gdrive

import androidx.annotation.Keep

@Keep
data class GDriveFileCopy(
    val name: String,
    val parents: List<String>,
)
