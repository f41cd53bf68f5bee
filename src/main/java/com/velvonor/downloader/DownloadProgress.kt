/*
 * Records bytes downloaded against total bytes, with a transient, default-empty sub-list.
 */
package com.velvonor.downloader

import androidx.annotation.Keep
import unnamed.zr8

@Keep
data class DownloadProgress(
    val downloadedBytes: Long,
    val totalBytes: Long,
    @Transient
    val subProgress: List<zr8> = emptyList()
)
