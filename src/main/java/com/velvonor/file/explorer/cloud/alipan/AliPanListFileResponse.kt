/*
 * Pairs a nullable list of AliPanFileItem with a nullable cursor string, both defaulting to null.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep
import unnamed.jra

@Keep
data class AliPanListFileResponse(
    val items: List<AliPanFileItem>? = null,
    @jra("next_marker") val cursor: String? = null,
)
