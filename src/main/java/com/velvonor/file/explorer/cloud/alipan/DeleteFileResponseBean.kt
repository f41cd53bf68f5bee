/*
 * Carries three nullable JSON fields; @field:JsonProperty maps their snake_case keys onto
 * camelCase properties.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
data class DeleteFileResponseBean(
    @field:JsonProperty("drive_id") val driveId: String?,
    @field:JsonProperty("file_id") val fileId: String?,
    @field:JsonProperty("async_task_id") val asyncTaskId: String?,
)
