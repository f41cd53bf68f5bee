/*
 * Keeps an Activity's picture-in-picture parameters in step with an ExoPlayer shown in a fragment.
 * The constructor registers a non-exported receiver for action_video_control and attaches itself
 * as lifecycle observer and player listener; ON_DESTROY removes the listener and the receiver.
 * Changes to the video size or to play-when-ready rebuild the params. They carry the aspect ratio,
 * a source rect from the texture view, and up to three remote actions. Each action's PendingIntent
 * broadcasts action_video_control with an action_type extra to PipActionReceiver.
 */
package com.velvonor.module.player.video.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.Rational;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import androidx.media3.common.Player;
import com.velvonor.file.explorer.R;

import app.files.FeatureFlags;

import androidx.media3.common.VideoSize;

import icon.IconHelper;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.common.Timeline;

import java.util.ArrayList;
import java.util.List;

import pip.PipParamsCompat;

import views.PlayerViewBinding;

public final class PictureInPictureController implements LifecycleEventObserver, Player.Listener {
    public final PlayerViewBinding binding;
    /**
     * Created lazily on the first update and then reused, so an aspect ratio set earlier stays
     * when later calls pass null.
     */
    public PictureInPictureParams.Builder pictureInPictureParamsBuilder;
    public final Fragment fragment;
    public final ExoPlayer videoPlayer;

    public final PipActionReceiver actionReceiver;

    public PictureInPictureController(Fragment fragment, PlayerViewBinding binding, ExoPlayer videoPlayer) {
        this.fragment = fragment;
        this.binding = binding;
        this.videoPlayer = videoPlayer;

        actionReceiver = new PipActionReceiver(this);
        {
            Context context = fragment.getContext();
            // Registers only when the fragment has a context at construction; ON_DESTROY likewise
            // unregisters only when a context is present.
            if (context != null) {
                context.registerReceiver(actionReceiver, new IntentFilter("action_video_control"), Context.RECEIVER_NOT_EXPORTED);
            }
        }

        fragment.getLifecycle().addObserver(this);
        videoPlayer.addListener(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            videoPlayer.removeListener(this);
            Context context = fragment.getContext();
            if (context != null) {
                context.unregisterReceiver(actionReceiver);
            }
        }
    }

    /**
     * aspectRatio may be null, as from onPlayWhenReadyChanged, which keeps whatever ratio the
     * builder already holds.
     */
    public void updatePictureInPictureParams(Rational aspectRatio) {
        if (pictureInPictureParamsBuilder == null) {
            pictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
        }

        if (aspectRatio != null) {
            pictureInPictureParamsBuilder.setAspectRatio(aspectRatio);
        }

        Activity activity = fragment.getActivity();
        // The source rect hint is measured only outside picture-in-picture mode, from the texture
        // view's global visible rectangle.
        if (activity == null || !activity.isInPictureInPictureMode()) {
            Rect sourceRectHint = new Rect();
            binding.textureView.getGlobalVisibleRect(sourceRectHint);
            pictureInPictureParamsBuilder.setSourceRectHint(sourceRectHint);
        }

        ExoPlayer player = videoPlayer;
        // The middle action toggles: it shows pause while playWhenReady is true and play
        // otherwise, and both send action_type 1.
        RemoteAction playAction = player.getPlayWhenReady() ?
                createRemoteAction(
                        R.drawable.player_ic_pause, R.string.player_pause,
                        1, 1
                ) : createRemoteAction(
                R.drawable.player_ic_play, R.string.player_play,
                1, 1
        );
        List<RemoteAction> actions = new ArrayList<>();
        ExoPlayer exoPlayer = player;
        // Previous and next buttons appear only for timelines with more than one window, and each
        // only when a neighbour exists. E.g. three items at index 0 with repeat off give the
        // actions play and next.
        boolean playlist = exoPlayer.getCurrentTimeline().getWindowCount() > 1;
        if (playlist) {
            Timeline timeline = exoPlayer.getCurrentTimeline();
            int previousIndex;
            if (timeline.isEmpty()) {
                previousIndex = -1;
            } else {
                int currentIndex = exoPlayer.getCurrentMediaItemIndex();
                int repeatMode = exoPlayer.getRepeatMode();
                // repeat mode 1 is looked up as mode 0
                int lookupMode = repeatMode == 1 ? 0 : repeatMode;
                // Under REPEAT_MODE_ONE the timeline returns the current index itself, so treating
                // it as off finds the real neighbours; shuffle is passed as false.
                previousIndex = timeline.getPreviousWindowIndex(currentIndex, lookupMode, false);
            }
            if (previousIndex != -1) {
                actions.add(createRemoteAction(R.drawable.player_ic_prev, R.string.player_seek_to_prev, 3, 3));
            }
        }
        actions.add(playAction);
        if (playlist) {
            Timeline timeline = exoPlayer.getCurrentTimeline();
            int nextIndex;
            if (timeline.isEmpty()) {
                nextIndex = -1;
            } else {
                int currentIndex = exoPlayer.getCurrentMediaItemIndex();
                int repeatMode = exoPlayer.getRepeatMode();
                int lookupMode = repeatMode == 1 ? 0 : repeatMode;
                nextIndex = timeline.getNextWindowIndex(currentIndex, lookupMode, false);
            }
            if (nextIndex != -1) {
                actions.add(createRemoteAction(R.drawable.player_ic_next, R.string.player_seek_to_next, 2, 2));
            }
        }
        pictureInPictureParamsBuilder.setActions(actions);

        if (FeatureFlags.pipExtrasSupported) PipParamsCompat.applyExtras(pictureInPictureParamsBuilder);

        activity = fragment.getActivity();
        if (activity != null) {
            // Params are pushed only while the fragment is attached to an activity.
            activity.setPictureInPictureParams(pictureInPictureParamsBuilder.build());
        }
    }

    public RemoteAction createRemoteAction(
            int iconId,
            int titleId,
            int controlType,
            int requestCode
    ) {
        Fragment fragment = this.fragment;
        // The same string serves as both the action title and its content description.
        String title = fragment.getString(titleId);
        return new RemoteAction(
                IconHelper.fromResource(iconId, fragment.requireContext()),
                title,
                title,
                PendingIntent.getBroadcast(
                        fragment.requireContext(),
                        requestCode,
                        new Intent("action_video_control").putExtra("action_type", controlType),
                        PendingIntent.FLAG_IMMUTABLE
                )
        );
    }

    // Player.Listener
    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // Only positive dimensions are considered. E.g. 1920x1080 gives about 1.78, inside the
        // bounds, so Rational 1920/1080 is applied; a ratio outside the bounds leaves the params
        // untouched.
        if (FeatureFlags.supportsPictureInPicture && videoSize.height > 0 && videoSize.width > 0) {
            double ratio = videoSize.width * 1.0F / videoSize.height;
            if (ratio > 0.41841 && ratio < 2.39) {
                updatePictureInPictureParams(new Rational(videoSize.width, videoSize.height));
            }
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        if (FeatureFlags.supportsPictureInPicture) {
            updatePictureInPictureParams(null);
        }
    }
}
