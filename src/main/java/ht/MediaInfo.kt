package ht

import android.net.Uri
import android.provider.OpenableColumns
import com.velvonor.file.explorer.FileApp
import app.util.FileUtils

/**
 * What the player knows of an item before it opens it: the address it was opened with and the
 * streams it can be played from, one per resolution. A local file has one stream.
 */
class MediaInfo(val originalUri: Uri, val streams: List<Stream>) {
    /** The chosen stream's resolution (its height); 0 takes the first stream. */
    var resolution: Int = 0

    /** One playable address of the item. */
    class Stream(val uri: Uri, val name: String?, val title: String?, val resolution: Int)

    /** The stream of the chosen resolution, or the first one. */
    fun getStream(): Stream = streams.firstOrNull { it.resolution == resolution } ?: streams[0]

    companion object {
        /** Reads the item's name; runs off the main thread. */
        @JvmStatic
        fun load(uri: Uri): MediaInfo {
            var title: String? = null
            if (uri.scheme == "content") {
                try {
                    FileApp.instance.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                        ?.use { if (it.moveToFirst()) title = it.getString(0) }
                } catch (e: Exception) {
                    // a provider that can't be asked leaves the name to the path
                }
            }
            if (title == null) title = FileUtils.getFileName(uri.path)
            return MediaInfo(uri, listOf(Stream(uri, title, title, 0)))
        }
    }
}
