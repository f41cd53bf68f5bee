/*
 * Wraps one ExoPlayer, which is built on FileApp.instance and registered with this object as its
 * own listener. The engine's callbacks are turned into a local PlayerState and into
 * IVideoPlayer.Listener calls. play and prepare load the current item together with the subtitle
 * configurations collected so far, and addSubtitle reloads the item and seeks back to where it
 * was. A main-looper Handler repeats progressTask from prepare until stop, release, an error or
 * the end of the item, and starts it again when playback resumes after ENDED. Once release has
 * run, prepare and setSurface do nothing.
 */
package com.velvonor.module.player.video.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;

import com.velvonor.file.explorer.FileApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ao.PlayerCommand;

/**
 * The video player on media3's ExoPlayer. It plays one item at a time, reports the engine's
 * events to its listeners as IVideoPlayer.Listener calls, and ticks the progress every 500 ms
 * while an item is loaded.
 */
public class VideoPlayer2 extends VideoPlayer implements Player.Listener {
    /**
     * The delay, in milliseconds, between two progress ticks.
     */
    private static final long PROGRESS_INTERVAL = 500L;

    public final ExoPlayer exoPlayer;
    public PlayerCoreType playerCoreType = PlayerCoreType.EXO;
    public boolean playerTypeChanged;
    private MediaItem currentMediaItem;
    /**
     * These are attached to every setMediaItem call. They are kept while the same item id is
     * played again and are cleared when an item with another id starts.
     */
    private final List<androidx.media3.common.MediaItem.SubtitleConfiguration> subtitles = new ArrayList<>();
    /**
     * Kept apart from ExoPlayer's own state, and changed through setState so that listeners hear
     * only real changes.
     */
    private PlayerState state = PlayerState.IDLE;
    /**
     * Set once by release; no method clears it again.
     */
    private boolean released;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The task posts itself again, so a single post starts a tick that lasts until removeCallbacks
     * stops it.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            for (IVideoPlayer.Listener listener : listeners) {
                // The second argument is getBufferedPosition, not the item's length.
                listener.onProgressChange(getPosition(), exoPlayer.getBufferedPosition());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public VideoPlayer2() {
        exoPlayer = new ExoPlayer.Builder(FileApp.instance).build();
        exoPlayer.addListener(this);
    }

    /** Opens the item from its start and plays it as soon as it is ready. */
    public void play(MediaItem item) {
        // With the same id, subtitles added earlier survive a replay; with a new id they are
        // dropped before the item is loaded.
        if (currentMediaItem == null || !currentMediaItem.getId().equals(item.getId())) {
            subtitles.clear();
        }
        currentMediaItem = item;
        // prepare runs first, so by the time onBegin fires, listeners have already received
        // PREPARING.
        prepare();
        for (IVideoPlayer.Listener listener : listeners) {
            listener.onBegin();
        }
    }

    /** Opens the current item again from its start, as after an error or at the end. */
    public void prepare() {
        // Without an item, or after release, it returns without touching the engine.
        if (currentMediaItem == null || released) return;
        // A new media item is built on every call, so playback starts again at the beginning; for
        // that reason addSubtitle seeks back afterwards.
        exoPlayer.setMediaItem(new androidx.media3.common.MediaItem.Builder()
                .setMediaId(currentMediaItem.getId())
                .setUri(Uri.parse(currentMediaItem.getUri()))
                .setSubtitleConfigurations(subtitles)
                .build());
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        setState(PlayerState.PREPARING);
        // The pending tick is removed before posting, so repeated prepare calls never run two tick
        // chains at once.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /**
     * Adds a subtitle file to the playing item and opens the item again where it was, with the
     * new subtitle's text track selected.
     */
    public void addSubtitle(Uri subtitleUri) {
        if (currentMediaItem == null) return;
        // String.valueOf turns a null last segment into "null", which matches no extension and so
        // falls to SubRip. For example, "Movie.ASS" becomes "movie.ass" and is treated as SSA.
        String path = String.valueOf(subtitleUri.getLastPathSegment()).toLowerCase();
        String mimeType = path.endsWith(".vtt") ? MimeTypes.TEXT_VTT
                : path.endsWith(".ass") || path.endsWith(".ssa") ? MimeTypes.TEXT_SSA : MimeTypes.APPLICATION_SUBRIP;
        subtitles.add(new androidx.media3.common.MediaItem.SubtitleConfiguration.Builder(subtitleUri)
                .setMimeType(mimeType)
                .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                .build());
        // The position is read before prepare, because loading the item again resets it to the
        // start.
        long position = getPosition();
        prepare();
        exoPlayer.seekTo(position);
        // Text tracks may have been turned off earlier, so they are turned on again to show the
        // new subtitle.
        setSubtitleEnabled(true);
    }

    /** Shows or hides the text tracks. */
    public void setSubtitleEnabled(boolean enabled) {
        exoPlayer.setTrackSelectionParameters(exoPlayer.getTrackSelectionParameters().buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !enabled)
                .build());
    }

    /** Plays the given track of its group. */
    public void selectTrack(MediaTrack track) {
        Tracks tracks = exoPlayer.getCurrentTracks();
        // The track can come from an older list, so a group index past the current groups is
        // ignored. Only the upper bound is checked.
        if (track.getGroupIndex() >= tracks.getGroups().size()) return;
        Tracks.Group group = tracks.getGroups().get(track.getGroupIndex());
        // The group's track type is enabled first, and then the override replaces any override
        // already set for that type.
        exoPlayer.setTrackSelectionParameters(exoPlayer.getTrackSelectionParameters().buildUpon()
                .setTrackTypeDisabled(group.getType(), false)
                .setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), track.getTrackIndex()))
                .build());
    }

    public void stop() {
        exoPlayer.stop();
        handler.removeCallbacks(progressTask);
        // The state becomes IDLE before onStop is called.
        setState(PlayerState.IDLE);
        for (IVideoPlayer.Listener listener : listeners) {
            listener.onStop();
        }
    }

    public void release() {
        // The flag is set first so later calls to prepare and setSurface do nothing. The state is
        // then set directly, so listeners are not told.
        released = true;
        handler.removeCallbacks(progressTask);
        exoPlayer.removeListener(this);
        exoPlayer.release();
        state = PlayerState.IDLE;
    }

    /** Commands to the engine; with one engine there is nothing to hand over. */
    public void dispatchCommand(PlayerCommand command) {
    }

    @Override
    public void setSurface(Surface surface) {
        if (!released) exoPlayer.setVideoSurface(surface);
    }

    @Override
    public void seekTo(long positionMs) {
        exoPlayer.seekTo(positionMs);
    }

    public void setSpeed(float speed) {
        exoPlayer.setPlaybackSpeed(speed);
    }

    public float getSpeed() {
        return exoPlayer.getPlaybackParameters().speed;
    }

    public long getPosition() {
        return exoPlayer.getCurrentPosition();
    }

    /** The item's length in milliseconds, 0 while it is not known. */
    public long getDuration() {
        long duration = exoPlayer.getDuration();
        // ExoPlayer reports C.TIME_UNSET until the length is known; that value is returned as 0.
        return duration == C.TIME_UNSET ? 0L : duration;
    }

    public int getBufferedPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    public MediaItem getCurrentMediaItem() {
        return currentMediaItem;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean getPlayWhenReady() {
        return exoPlayer.getPlayWhenReady();
    }

    /** The same as getPlayWhenReady. */
    public boolean isPlayWhenReady() {
        return getPlayWhenReady();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    /** The tracks of the playing item, with the ones playing marked selected. */
    public List<MediaTrack> getTracks() {
        List<MediaTrack> result = new ArrayList<>();
        List<Tracks.Group> groups = exoPlayer.getCurrentTracks().getGroups();
        for (int g = 0; g < groups.size(); g++) {
            Tracks.Group group = groups.get(g);
            // Groups of any type other than video, audio or text are reported as OTHER.
            TrackType type = group.getType() == C.TRACK_TYPE_VIDEO ? TrackType.VIDEO
                    : group.getType() == C.TRACK_TYPE_AUDIO ? TrackType.AUDIO
                    : group.getType() == C.TRACK_TYPE_TEXT ? TrackType.SUBTITLE : TrackType.OTHER;
            for (int t = 0; t < group.length; t++) {
                Format format = group.getTrackFormat(t);
                // The label falls back to the language, and then to a 1-based count across all
                // groups. For example, the third track overall with neither label nor language is
                // shown as "3".
                String label = format.label != null ? format.label
                        : format.language != null ? format.language : String.valueOf(result.size() + 1);
                // g and t are kept so that selectTrack can find this track again among the current
                // groups.
                result.add(new MediaTrack(type, label, format.language, group.isTrackSelected(t), g, t));
            }
        }
        return result;
    }

    private void setState(PlayerState newState) {
        // Setting the same state again notifies no one.
        if (state == newState) return;
        state = newState;
        for (IVideoPlayer.Listener listener : listeners) {
            listener.onStateChange(newState);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // The tick was stopped at ENDED, so buffering or ready after the end, such as after a seek
        // back, starts it again.
        if (state == PlayerState.ENDED
                && (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY)) {
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                // Buffering while READY, as during a stall mid-play, keeps READY; from any other
                // state it becomes PREPARING.
                if (state != PlayerState.READY) setState(PlayerState.PREPARING);
                break;
            case Player.STATE_READY:
                // onPrepared fires only on the first READY after PREPARING, so a stall that ends
                // does not repeat it.
                if (state == PlayerState.PREPARING) {
                    setState(PlayerState.READY);
                    for (IVideoPlayer.Listener listener : listeners) {
                        listener.onPrepared();
                    }
                }
                break;
            case Player.STATE_ENDED:
                handler.removeCallbacks(progressTask);
                // onComplete is called while the state is still the previous one; ENDED is set
                // right after.
                for (IVideoPlayer.Listener listener : listeners) {
                    listener.onComplete();
                }
                setState(PlayerState.ENDED);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        for (IVideoPlayer.Listener listener : listeners) {
            listener.onPlayWhenReadyChange(playWhenReady);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        handler.removeCallbacks(progressTask);
        // Moving to IDLE lets a later prepare call, which reports PREPARING, reopen the item.
        setState(PlayerState.IDLE);
        for (IVideoPlayer.Listener listener : listeners) {
            listener.onError();
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        for (IVideoPlayer.Listener listener : listeners) {
            listener.onVideoSizeChanged(videoSize.width, videoSize.height);
        }
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        // The list is rebuilt through getTracks from the player's current tracks.
        List<MediaTrack> current = getTracks();
        for (IVideoPlayer.Listener listener : listeners) {
            listener.onTrackChanged(current);
        }
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        List<String> lines = new ArrayList<>();
        List<android.graphics.Bitmap> images = new ArrayList<>();
        for (Cue cue : cueGroup.cues) {
            if (cue.text != null) lines.add(cue.text.toString());
            if (cue.bitmap != null) images.add(cue.bitmap);
        }
        // lines is null when no cue carries text, while images is an empty list, never null, when
        // no cue carries a bitmap.
        Subtitle subtitle = new Subtitle(lines.isEmpty() ? null : lines,
                images.isEmpty() ? Collections.emptyList() : images);
        for (IVideoPlayer.Listener listener : listeners) {
            listener.onSubtitleUpdate(subtitle);
        }
    }
}
