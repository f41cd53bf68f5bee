/*
 * Top-level response tying domain, drive and file ids to the nested VideoPlayInfo, every field
 * nullable.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep

@Keep
data class VideoPlayInfoResponseBean(
    val domain_id: String?,
    val drive_id: String?,
    val file_id: String?,
    val video_preview_play_info: VideoPlayInfo?
)
