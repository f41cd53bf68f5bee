/*
 * Gson-mapped record of one Baidu netdisk file entry. The file name is read from either the
 * filename or server_filename key. The width and height keys match their property names.
 */
package com.velvonor.file.explorer.cloud.baidunetdisk

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as jra

@Keep
data class BaiduFileInfo(
    @jra("fs_id") val fsId: Long = 0,
    @jra("path") val path: String? = null,
    @jra("filename", alternate = ["server_filename"]) val fileName: String? = null,
    @jra("size") val size: Long = 0,
    @jra("isdir") val isDir: Int = 0,
    @jra("category") val category: Int = 0,
    @jra("md5") val md5: String? = null,
    @jra("dlink") val dlink: String? = null,
    @jra("thumbs") val thumbs: BaiduFileThumbs? = null,
    @jra("server_mtime") val serverMtime: Long = 0,
    val width: Int? = null,
    val height: Int? = null,
    @jra("media_info") val mediaInfo: BaiduFileMediaInfo? = null,
) {
    /**
     * Returns the first non-null URL in the order url2, url1, url3, icon. It returns null when
     * thumbs is null or all four are null.
     */
    fun thumbnail(): String? {
        return thumbs?.url2 ?: thumbs?.url1 ?: thumbs?.url3 ?: thumbs?.icon
    }
}
