/*
 * Holds a part number, its size and its upload URL, none of them nullable.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep

@Keep
data class UploadPartInfoResponseBean(
    val part_number: Int,
    val part_size: Long,
    val upload_url: String
)
