/*
 * Models one Drive file entry and turns it into the CloudFileObject shared by the cloud layer. An
 * entry counts as a folder only when its mimeType equals GDRIVE_DIR_MIME, and modifiedTime is
 * parsed with one UTC formatter held in the companion object. Fields that are missing fall back to
 * defaults.
 */
package com.velvonor.file.explorer.cloud.gdrive

import androidx.annotation.Keep
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import jaltetia.CloudFileObject
import jaltetia.JalteTiaUser as CloudUser

@Keep
data class GDriveFile(
    val mimeType: String?,
    val parents: List<String>,
    val name: String,
    val id: String,
    val size: String?,
    val createdTime: String?,
    val modifiedTime: String?,
    val md5Checksum: String?,
    val thumbnailLink: String?,
    val shared: Boolean,
    val webViewLink: String?,
    val webContentLink: String?,
    val starred: Boolean,
    val trashed: Boolean,
) {
    fun toCloudFileObject(user: CloudUser, parent: String): CloudFileObject {
        val isDir = mimeType == GDRIVE_DIR_MIME

        // Stays -1 when modifiedTime is null or cannot be parsed, since parse failures are
        // swallowed.
        var fileLastModTime = -1L
        modifiedTime?.let {
            try {
                fileLastModTime = dateFormatter.parse(it)!!.time
            } catch (e: Exception) {
                // do nothing...
            }
        }

        return CloudFileObject(
            user,
            parent,
            name,
            size?.toLong() ?: 0L,
            isDir,
            -1,
            id,
            fileLastModTime,
            null,
            thumbnailLink,
        )
    }

    companion object {
        const val GDRIVE_DIR_MIME = "application/vnd.google-apps.folder"

        /**
         * The pattern stops at seconds, and parse reads only from the start of the text, so any
         * fractional seconds or zone suffix after that are not used.
         */
        private val dateFormatter = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss",
            Locale.US
        ).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }
}
