/*
 * Holds a used size and a total size, both nullable, so either may be missing.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep

@Keep
data class SpaceInfo(
    val used_size: Long?,
    val total_size: Long?,
)
