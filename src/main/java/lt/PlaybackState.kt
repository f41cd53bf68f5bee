package lt

import android.util.Size
import com.velvonor.module.player.video.player.Subtitle
import ht.MediaInfo

/** How the player repeats: the whole list, the item, or not at all. */
enum class LoopMode {
    All, Single, None
}

/**
 * Everything the player screen shows about the playback: the playlist and its current index,
 * loading, error and end, the subtitle, the video size, the loop mode and the buffer.
 */
data class PlaybackState(
    val playlist: List<MediaInfo>,
    val currentIndex: Int,
    val isLoading: Boolean,
    val subtitle: Subtitle?,
    val hasError: Boolean,
    val videoSize: Size,
    val loopMode: LoopMode,
    val isPlaying: Boolean,
    val isCompleted: Boolean,
    val isSubtitleEnabled: Boolean,
    val bufferedPercentage: Int,
) {
    /** The items the playlist panel and the next/previous buttons go through. */
    val mediaList: List<MediaInfo>
        get() = playlist

    /**
     * What the screen offers for the current item: bit 1 speed, bit 2 track and subtitle
     * selection. The engine offers both for any item it has.
     */
    val supportFlags: Int
        get() = if (currentMediaInfo() != null) 3 else 0

    fun currentMediaInfo(): MediaInfo? = playlist.getOrNull(currentIndex)

    /** The stream being played. */
    fun currentMedia(): MediaInfo.Stream? = currentMediaInfo()?.getStream()

    fun currentItem(): MediaInfo.Stream? = currentMedia()
}
