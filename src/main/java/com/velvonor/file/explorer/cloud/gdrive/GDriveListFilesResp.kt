/*
 * One page of Drive files with an optional next-page token.
 */
package com.velvonor.file.explorer.cloud.gdrive

import androidx.annotation.Keep

@Keep
data class GDriveListFilesResp(
    val files: List<GDriveFile>,
    val nextPageToken: String?
)
