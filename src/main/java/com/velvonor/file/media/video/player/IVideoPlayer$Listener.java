/*
 * Callbacks for video playback events: readiness, duration, playback and buffered progress,
 * subtitles, track lists, video size, seeks, errors, stop, begin, state and play-when-ready
 * changes. @Keep stops code shrinking from removing or renaming the interface.
 */
package com.velvonor.file.media.video.player;

import androidx.annotation.Keep;

import java.util.List;

import unnamed.PlaybackState;
import unnamed.Subtitle;
import unnamed.TrackInfo;

@Keep
public interface IVideoPlayer$Listener {

    void onPrepared();

    void onDurationChanged(long duration);

    void onProgressChange(long progressOnPlayback, long bufferedProgress);

    void onSubtitleUpdate(Subtitle subtitle);

    void onTrackChanged(List<TrackInfo> tracks);

    void onVideoSizeChanged(int width, int height);

    void onSeek(long position);

    void onError();

    void onStop();

    void onBegin();

    void onStateChange(PlaybackState state);

    void onPlayWhenReadyChange(boolean playWhenReady);
}
