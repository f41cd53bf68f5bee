/*
 * Runs the music screen: a media browser connects to MusicService2, and the session's controller
 * feeds two Compose states, track metadata and playback state, that the texts and the three tap
 * targets read. The connection starts when the composable enters and ends when it leaves, through
 * one DisposableEffect keyed on the activity. Once connected, the controller is also set on the
 * activity, and the intent's uri is played unless the session already reports it as its media id.
 */
package com.velvonor.file.explorer.media.audio

import android.content.ComponentName
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvonor.file.explorer.R
import com.velvonor.file.media.music.MusicService2

/**
 * The music screen: connects to [MusicService2], has it play the opened file, and shows the
 * session's track with previous, play/pause and next.
 */
@Composable
fun MusicActivityUi(activity: ComponentActivity) {
    // Compose state written from the controller callbacks; each write recomposes the texts and the
    // play/pause label.
    var metadata by remember { mutableStateOf<MediaMetadataCompat?>(null) }
    var playbackState by remember { mutableStateOf<PlaybackStateCompat?>(null) }
    var controller by remember { mutableStateOf<MediaControllerCompat?>(null) }
    // Keyed on activity, so the connection is made once per activity and torn down when the
    // composable leaves or the activity changes.
    DisposableEffect(activity) {
        val callback = object : MediaControllerCompat.Callback() {
            override fun onMetadataChanged(newMetadata: MediaMetadataCompat?) {
                metadata = newMetadata
            }

            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                playbackState = state
            }
        }
        // Declared before it is assigned so onConnected can reach the browser; connection
        // callbacks arrive only after connect(), by which time it is set.
        var browser: MediaBrowserCompat? = null
        browser = MediaBrowserCompat(activity, ComponentName(activity, MusicService2::class.java),
            object : MediaBrowserCompat.ConnectionCallback() {
                override fun onConnected() {
                    val connected = MediaControllerCompat(activity, browser!!.sessionToken)
                    connected.registerCallback(callback)
                    MediaControllerCompat.setMediaController(activity, connected)
                    // Seeded from the controller because the callback reports only later changes;
                    // without this, a track already playing shows no title until the next change.
                    metadata = connected.metadata
                    playbackState = connected.playbackState
                    controller = connected
                    // A screen opened again on the playing file leaves it playing.
                    val uri = activity.intent.data
                    // Compared as strings: a null metadata, a missing media id or any other value
                    // starts the intent's uri, e.g. a session on song A opened for song B switches
                    // to B.
                    if (uri != null && metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) != uri.toString()) {
                        connected.transportControls.playFromUri(uri, null)
                    }
                }
            }, null)
        browser.connect()
        onDispose {
            // controller stays null when the connection never succeeded, and then there is no
            // callback to remove.
            controller?.unregisterCallback(callback)
            browser.disconnect()
        }
    }
    val style = TextStyle(color = Color.White, fontSize = 18.sp)
    Column(
        Modifier.fillMaxSize().background(Color.Black).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        BasicText(metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE) ?: stringResource(R.string.music_player), style = style)
        BasicText(metadata?.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) ?: "", style = style)
        // Null until connected, so taps before that do nothing.
        val controls = controller?.transportControls
        // Any other state, such as paused, buffering or no state yet, shows Play.
        val playing = playbackState?.state == PlaybackStateCompat.STATE_PLAYING
        Row(Modifier.padding(top = 24.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            BasicText(stringResource(R.string.player_seek_to_prev), Modifier.clickable { controls?.skipToPrevious() }, style)
            // Label and action both follow playing as read in this composition, so a tap does what
            // the label says.
            BasicText(stringResource(if (playing) R.string.player_pause else R.string.player_play),
                Modifier.clickable { if (playing) controls?.pause() else controls?.play() }, style)
            BasicText(stringResource(R.string.player_seek_to_next), Modifier.clickable { controls?.skipToNext() }, style)
        }
    }
}
