/*
 * Holds a nullable item list, a continuation marker and a non-null total count.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep

@Keep
data class FileSearchResponseBean(
    val items: List<AliPanFileItem>?,
    val next_marker: String?,
    val total_count: Long
)
