/*
 * Wraps a nullable SpaceInfo read from the personal_space_info JSON key.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep

@Keep
data class UserSpaceInfoResponseBean(
    val personal_space_info: SpaceInfo?
)
