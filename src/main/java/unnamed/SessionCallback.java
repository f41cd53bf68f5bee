/*
 * Turns the music session's transport commands into calls on the service's ExoPlayer. Play and
 * pause also set the service's isPaused flag. Playing a URI first resets the current track and the
 * flags, then starts the service.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import com.velvonor.file.media.music.MusicService2;

/** The music session's transport controls, played on the service's player. */
public final class SessionCallback extends MediaSessionCompat.Callback {
    private final MusicService2 service;

    public SessionCallback(MusicService2 service) {
        this.service = service;
    }

    @Override
    public void onPlayFromUri(Uri uri, Bundle extras) {
        service.currentTrack = new TrackItem(service, uri);
        service.isBuffering = false;
        service.isPaused = false;
        // Started as well as bound, so playback goes on in the foreground when the screen closes.
        ContextCompat.startForegroundService(service, new Intent(service, MusicService2.class));
        ExoPlayer player = service.getPlayer();
        // setMediaItem replaces the player's whole playlist with this one item. prepare then loads
        // it, and play starts it once it is ready.
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
        player.play();
    }

    @Override
    public void onPlay() {
        service.isPaused = false;
        service.getPlayer().play();
    }

    @Override
    public void onPause() {
        service.isPaused = true;
        service.getPlayer().pause();
    }

    @Override
    public void onSkipToNext() {
        // Moves within the player's playlist, following the repeat mode the service gave the
        // player when it was made.
        service.getPlayer().seekToNext();
    }

    @Override
    public void onSkipToPrevious() {
        service.getPlayer().seekToPrevious();
    }

    @Override
    public void onSeekTo(long pos) {
        service.getPlayer().seekTo(pos);
    }

    @Override
    public void onStop() {
        service.getPlayer().stop();
        // Stopping the player alone would leave the started service running, so stopSelf ends that
        // start as well.
        service.stopSelf();
    }
}
