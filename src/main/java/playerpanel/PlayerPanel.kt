package playerpanel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velvonor.module.player.video.VideoPlayerController

/** A panel the player slides in over the video (speed, playlist, subtitles). */
interface PlayerPanel {
    /** The panel's view; closeSelf slides the panel out again. */
    fun createView(inflater: LayoutInflater, parent: ViewGroup, attachToRoot: Boolean, closeSelf: () -> Unit): View

    fun bindToVideoController(controller: VideoPlayerController)

    fun onFullVisibleToUser() {}

    fun onDismiss()
}
