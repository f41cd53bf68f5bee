/*
 * Data shapes for listing items and for a download request by item ids, answered by a URL and
 * filename.
 */
package com.velvonor.file.explorer.server.transfer

import androidx.annotation.Keep

class TransferH5Models {

    /**
     * Items may nest; calculating starts true and children stays null unless given.
     */
    @Keep
    data class ListItem(
        val id: String,
        val name: String,
        val size: Long,
        val isDir: Boolean,
        val calculating: Boolean = true,
        val children: List<ListItem>? = null
    )

    @Keep
    data class ListResp(
        val files: List<ListItem>
    )

    @Keep
    data class PrepareDownloadRequestBody(
        val ids: List<String>,
    )

    @Keep
    data class PrepareDownloadResp(
        val downloadUrl: String,
        val filename: String
    )
}
