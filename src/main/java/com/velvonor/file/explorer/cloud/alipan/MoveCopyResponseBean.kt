/*
 * Holds drive, file and async task ids plus an exist flag, all nullable.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep

@Keep
data class MoveCopyResponseBean(
    val drive_id: String?,
    val file_id: String?,
    val async_task_id: String?,
    val exist: Boolean?
)
