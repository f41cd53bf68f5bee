/*
 * Turns each tap on a picture-in-picture window button, delivered as a broadcast, into a call on
 * the player fragment's video controller.
 */
package com.velvonor.module.player.video.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import lt.PlayerFragment

/**
 * The picture-in-picture window's buttons ("action_video_control" with action_type 1
 * play/pause, 2 next, 3 previous).
 */
class PipActionReceiver(private val pip: PictureInPictureController) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val controller = (pip.fragment as PlayerFragment).videoController
        // A missing action_type reads as 0 and is ignored, as is any number other than 1 to 3.
        when (intent.getIntExtra("action_type", 0)) {
            1 -> controller.togglePlayPause()
            2 -> controller.playNext()
            3 -> controller.playPrevious()
        }
    }
}
