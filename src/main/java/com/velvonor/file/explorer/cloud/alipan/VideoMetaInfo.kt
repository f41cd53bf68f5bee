/*
 * Holds a video's duration, width and height from JSON, each nullable.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep

@Keep
data class VideoMetaInfo(
    val duration: Float?,
    val width: Long?,
    val height: Long?
)
