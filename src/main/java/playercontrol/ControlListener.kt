package playercontrol

import com.velvonor.module.player.video.VideoPlayerController

/** A part of the player screen that follows a VideoPlayerController once attached to it. */
interface ControlListener {
    fun attachToController(controller: VideoPlayerController)
}
