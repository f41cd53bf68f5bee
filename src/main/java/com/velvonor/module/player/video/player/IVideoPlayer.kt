package com.velvonor.module.player.video.player

import android.view.Surface

/**
 * A video player as the player screen sees it: listeners, the surface it draws on, seeking.
 */
interface IVideoPlayer {
    fun addListener(listener: Listener)

    fun setSurface(surface: Surface?)

    fun seekTo(positionMs: Long)

    /** Player events, all on the main thread. */
    interface Listener {
        fun onBegin()

        fun onStateChange(state: PlayerState)

        fun onPrepared()

        fun onVideoSizeChanged(width: Int, height: Int)

        /** The position and the buffered position, in milliseconds. */
        fun onProgressChange(position: Long, duration: Long)

        fun onPlayWhenReadyChange(playWhenReady: Boolean)

        fun onStop()

        fun onComplete()

        fun onError()

        fun onTrackChanged(tracks: List<MediaTrack>)

        fun onSubtitleUpdate(subtitle: Subtitle)
    }
}
