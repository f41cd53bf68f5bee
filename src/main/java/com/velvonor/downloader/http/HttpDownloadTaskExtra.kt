/*
 * Carries an optional chunk size for an HTTP download task.
 */
package com.velvonor.downloader.http

import androidx.annotation.Keep

@Keep
data class HttpDownloadTaskExtra(
    @Suppress("unused")
    val chunkSize: Long? = null
)
