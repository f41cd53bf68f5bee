package playercontrol

import com.velvonor.module.player.video.view.VideoControlView

/** Hides the player's controls (their auto-hide). */
class FadeOutRunnable(private val view: VideoControlView) : Runnable {
    override fun run() {
        view.fadeOut()
    }
}
