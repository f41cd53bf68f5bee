/*
 * User profile where email_verified matches its JSON key without any annotation.
 */
package com.velvonor.file.explorer.cloud.gdrive

import androidx.annotation.Keep

@Keep
data class GDriveUserInfo(
    val sub: String,
    val name: String?,
    val email: String,
    val picture: String?,
    val email_verified: Boolean
)
