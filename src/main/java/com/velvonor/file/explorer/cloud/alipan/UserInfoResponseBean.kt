/*
 * Holds a user's id and name parsed from JSON, each nullable.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep

@Keep
data class UserInfoResponseBean(
    val id: String?,
    val name: String?
)
