package dn

import android.net.Uri
import lt.PlayerFragment

/**
 * Receives the subtitle file found for the media at mediaUri (kind 2: a local file the user
 * picked) and hands it to the player, if that media is still the one playing.
 */
class SubtitleDownloadCallback(val kind: Int, private val fragment: PlayerFragment, val mediaUri: Uri) {
    fun onSubtitleLoaded(subtitleUri: Uri) {
        val controller = fragment.videoController
        if (controller.state.currentMedia()?.uri != mediaUri) return
        controller.videoPlayer.addSubtitle(subtitleUri)
        controller.changeSubtitleEnableState(true)
    }
}
