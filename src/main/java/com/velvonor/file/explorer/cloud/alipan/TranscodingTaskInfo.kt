/*
 * Describes one entry by template id, width and height, with status, URL and language; every field
 * is nullable.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep

@Keep
data class TranscodingTaskInfo(
    val template_id: String?,
    val status: String?,
    val url: String?,
    val language: String?,
    val template_width: Int?,
    val template_height: Int?
)
