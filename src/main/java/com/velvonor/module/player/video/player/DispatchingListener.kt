/*
 * Wraps another IVideoPlayer.Listener and passes each callback it overrides straight to it with
 * the same arguments, with no filtering, reordering or thread change.
 */
package com.velvonor.module.player.video.player

/**
 * The delegate is fixed at construction and receives every event this wrapper is given.
 */
class DispatchingListener(private val delegate: IVideoPlayer.Listener) : IVideoPlayer.Listener {

    override fun onBegin() {
        delegate.onBegin()
    }

    override fun onStateChange(state: PlayerState) {
        delegate.onStateChange(state)
    }

    override fun onPrepared() {
        delegate.onPrepared()
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        delegate.onVideoSizeChanged(width, height)
    }

    override fun onProgressChange(position: Long, duration: Long) {
        delegate.onProgressChange(position, duration)
    }

    override fun onPlayWhenReadyChange(playWhenReady: Boolean) {
        delegate.onPlayWhenReadyChange(playWhenReady)
    }

    override fun onStop() {
        delegate.onStop()
    }

    override fun onComplete() {
        delegate.onComplete()
    }

    override fun onError() {
        delegate.onError()
    }

    override fun onTrackChanged(tracks: List<MediaTrack>) {
        delegate.onTrackChanged(tracks)
    }

    override fun onSubtitleUpdate(subtitle: Subtitle) {
        delegate.onSubtitleUpdate(subtitle)
    }

}
