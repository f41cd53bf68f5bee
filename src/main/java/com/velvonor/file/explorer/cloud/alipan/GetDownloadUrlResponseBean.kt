/*
 * Holds a URL with its expiration and method, all nullable strings.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep

@Keep
data class GetDownloadUrlResponseBean(
    val url: String?,
    val expiration: String?,
    val method: String?
)
