/*
 * Pauses a media3 player when the app loses audio focus, and resumes it when focus returns, but
 * only if the pause came from that loss. Construction registers the object as both a player
 * listener and a lifecycle observer. The pausedByFocus flag is the only state that ties a focus
 * loss to the later gain. On stop the object gives up audio focus, and on destroy it detaches from
 * the player.
 */
package com.velvonor.module.player.video.utils

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import compat.AudioFocusHelper
import com.velvonor.file.explorer.FileApp
import app.files.FeatureFlags
import androidx.media3.common.Metadata
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Player.Commands as PlayerCommands
import androidx.media3.exoplayer.ExoPlayer as PlayerImpl
import androidx.media3.common.Player.Listener as PlayerListener
import androidx.media3.common.Player.PositionInfo
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.text.CueGroup
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.VideoSize

/**
 * Registers itself in init, so any instance starts receiving player and lifecycle callbacks at
 * once.
 */
class AudioFocusManager(
    player: PlayerImpl,
    lifecycle: Lifecycle
) : PlayerListener, LifecycleEventObserver, AudioManager.OnAudioFocusChangeListener {

    @JvmField
    val player: Player = player

    @JvmField
    val audioManager: AudioManager =
        FileApp.instance.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Held as Any? and cast to AudioFocusRequest only inside the isOreoOrAbove branch. While it is
     * null, stop abandons nothing on that path.
     */
    @JvmField
    var focusRequest: Any? = null

    /**
     * True only after a focus loss paused a player that was actually playing. Because of this, a
     * gain never restarts playback that was already paused for another reason.
     */
    @JvmField
    var pausedByFocus = false

    init {
        // The player listener registered here is removed again on ON_DESTROY.
        player.addListener(this)
        lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Only the player listener is removed here. Later player events then no longer reach
            // this object.
            Lifecycle.Event.ON_DESTROY -> player.removeListener(this)
            // Gives up focus when the owner stops. Oreo and above use the stored request; older
            // versions use the deprecated call, which identifies the focus holder by this
            // listener.
            Lifecycle.Event.ON_STOP ->
                if (FeatureFlags.isOreoOrAbove) {
                    focusRequest?.let {
                        AudioFocusHelper.abandonAudioFocusRequest(audioManager, it as AudioFocusRequest)
                    }
                } else {
                    @Suppress("DEPRECATION")
                    audioManager.abandonAudioFocus(this)
                }
            else -> {}
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                // If the player is playing, the flag becomes true and playWhenReady false. If it
                // is already paused, nothing changes, and a later GAIN will not resume it.
                if (player.isPlaying()) {
                    pausedByFocus = true
                    player.setPlayWhenReady(false)
                }
            }

            // Transient loss and duck requests are handled like a full loss, so the player pauses
            // instead of lowering its volume.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
            -> {
                if (player.isPlaying()) {
                    pausedByFocus = true
                    player.setPlayWhenReady(false)
                }
            }

            AudioManager.AUDIOFOCUS_GAIN -> {
                // Clears the flag before resuming, so a repeated GAIN leaves playback untouched.
                if (pausedByFocus) {
                    pausedByFocus = false
                    player.setPlayWhenReady(true)
                }
            }
        }
    }

    // region PlayerListener methods not used
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
    override fun onPlaybackSuppressionReasonChanged(reason: Int) {}
    override fun onCues(cueGroup: CueGroup) {}
    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
    fun onMetadataListChanged(metadata: List<*>) {}
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
    override fun onSurfaceSizeChanged(width: Int, height: Int) {}
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}
    /**
     * Not needed for tracking, since onAudioFocusChange reads isPlaying directly from the player.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {}
    override fun onRepeatModeChanged(repeatMode: Int) {}
    override fun onVideoSizeChanged(videoSize: VideoSize) {}
    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
    override fun onPositionDiscontinuity(oldPosition: PositionInfo, newPosition: PositionInfo, reason: Int) {}
    override fun onIsLoadingChanged(isLoading: Boolean) {}
    override fun onRenderedFirstFrame() {}
    override fun onTracksChanged(tracks: Tracks) {}
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
    override fun onPlaybackStateChanged(playbackState: Int) {}
    override fun onAvailableCommandsChanged(availableCommands: PlayerCommands) {}
    override fun onPlayerError(error: PlaybackException) {}
    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {}
    override fun onMetadata(metadata: Metadata) {}
    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}
    override fun onPlayerErrorChanged(error: PlaybackException?) {}
    // endregion
}
