package download

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What a download is: its id, the URL it comes from and the file it is written to. Notification
 * actions carry it to DownloaderActionReceiver.
 */
@Parcelize
data class DownloadInfo(
    val id: String,
    val url: String,
    val path: String
) : Parcelable
