/*
 * Holds a non-null token type and three nullable drive ids kept as extra user data.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep

@Keep
data class AliPanJalteTiaUserExtra(
    @Suppress("unused")
    val tokenType: String,
    @Suppress("unused")
    val driveId: String?,
    @Suppress("unused")
    val backupDriveId: String?,
    @Suppress("unused")
    val resourceDriveId: String?,
)
