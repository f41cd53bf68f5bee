/*
 * Implements each IVideoPlayer.Listener callback it declares with an empty body, so none of the
 * events that reach it change anything here.
 */
package com.velvonor.module.player.video.player

internal class InnerPlayerListener(private val player: VideoPlayer) : IVideoPlayer.Listener {
    override fun onStateChange(state: PlayerState) {
    }

    override fun onPrepared() {
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
    }

    override fun onBegin() {
    }

    override fun onProgressChange(position: Long, duration: Long) {
    }

    override fun onPlayWhenReadyChange(playWhenReady: Boolean) {
    }

    override fun onStop() {
    }

    override fun onComplete() {
    }

    override fun onError() {
    }

    override fun onTrackChanged(tracks: List<MediaTrack>) {
    }

    override fun onSubtitleUpdate(subtitle: Subtitle) {
    }
}
