/*
 * Holds metadata for one remote entry, with every field defaulted so absent values become empty
 * strings, zero or null. Only a type of exactly "file" counts as a file. lastModified is parsed on
 * demand from updatedTime and kept in its backing field. toCloudFileSystemObj passes name, size,
 * kind, that time, fileId and thumbnail to a t02 together with fs and virtualPath.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import unnamed.jra
import unnamed.l12
import unnamed.t02

@Keep
data class AliPanFileItem(
    @jra("drive_id") val driveId: String = "",
    @jra("file_id") val fileId: String = "",
    @jra("parent_file_id") val parentFileId: String = "",
    val name: String = "",
    val size: Long = 0,
    @jra("file_extension") val fileExtension: String = "",
    @jra("content_hash") val contentHash: String = "",
    @jra("content_hash_name") val contentHashName: String = "",
    val category: String = "",
    val type: String = "",
    val thumbnail: String? = null,
    val url: String? = null,
    @jra("created_at") val createdTime: String = "",
    @jra("updated_at") val updatedTime: String = "",
    @jra("play_cursor") val videoPlayCursor: String? = null,
    @jra("video_media_metadata") val videoMediaMetadata: Any? = null,
    @jra("video_preview_metadata") val videoPreviewMetaData: Any? = null,
    @jra("name_path") val namePath: String? = null,
) {
    // Lazily parsed from updatedTime (UTC timestamp); -1 when it cannot be parsed.
    var lastModified: Long = -1
        get() {
            // Both -1 and 0 trigger parsing, so a failed parse is not cached and an unparseable
            // updatedTime is parsed again on every read.
            if (field <= 0) {
                // The 'Z' is a quoted literal, so the zone must be set to UTC explicitly; a string
                // without exactly this shape, such as one lacking milliseconds, fails and yields
                // -1.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                val lastUploadedTime: String = updatedTime
                var lastTime: Long
                try {
                    val date2 = dateFormat.parse(lastUploadedTime)!!
                    lastTime = date2.time
                } catch (ex: Exception) {
                    lastTime = -1
                }
                field = lastTime
            }
            return field
        }

    /**
     * Any type other than "file", including the empty default, counts as a directory.
     */
    fun isDir(): Boolean = !isFile()
    fun isFile(): Boolean = type == "file"
    fun toCloudFileSystemObj(fs: l12, virtualPath: String): t02 =
        t02(
            fs,
            virtualPath,
            name,
            size,
            isDir(),
            lastModified,
            -1,
            fileId,
            null,
            thumbnail,
            null,
        )
}
