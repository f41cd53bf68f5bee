/*
 * Request body for a move, carrying a single name field.
 */
package com.velvonor.file.explorer.cloud.gdrive

import androidx.annotation.Keep

@Keep
data class GDriveFileMove(
    val name: String,
)
