/*
 * Holds nullable ids, status, name, three Boolean flags, a code string and a list of
 * UploadPartInfoResponseBean, with no defaults, so callers must null-check each field.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep

@Keep
data class CreateFileResponseBean(
    val drive_id: String?,
    val file_id: String?,
    val status: String?,
    val parent_file_id: String?,
    val upload_id: String?,
    val file_name: String?,
    val available: Boolean?,
    val exist: Boolean?,
    val rapid_upload: Boolean?,
    val part_info_list: List<UploadPartInfoResponseBean>?,
    val code: String?,
)
