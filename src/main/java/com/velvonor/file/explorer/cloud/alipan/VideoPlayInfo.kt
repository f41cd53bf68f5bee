/*
 * Nests live transcoding task lists, a play cursor and VideoMetaInfo; snake_case property names
 * match the JSON keys directly.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep

@Keep
data class VideoPlayInfo(
    val category: String?,
    val live_transcoding_task_list: List<TranscodingTaskInfo>?,
    val live_transcoding_subtitle_task_list: List<TranscodingTaskInfo>?,
    val play_cursor: String?,
    val meta: VideoMetaInfo?
)
