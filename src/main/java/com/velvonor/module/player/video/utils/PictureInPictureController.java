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

import com.bumptech.glide.manager.s_2;
import com.velvonor.file.explorer.R;
import com.velvonor.module.player.video.view.VideoTextureView;

import compat.SdkSupport;

import g0.k_2;

import icon.IconHelper;

import j7.d0_2;
import j7.e2_2;
import j7.o_2;
import j7.p1_2;

import java.util.ArrayList;
import java.util.List;

import pip.PipParamsCompat;

import views.PlayerViewBinding;

/**
 * Keeps the activity's picture-in-picture params in line with video size, E0() state and playlist
 * position. Registers actionReceiver for "action_video_control" broadcasts.
 */
public final class PictureInPictureController implements LifecycleEventObserver, p1_2 {
    public final PlayerViewBinding binding;
    public PictureInPictureParams.Builder pictureInPictureParamsBuilder;
    public final Fragment fragment;
    public final o_2 videoPlayer;

    public final s_2 actionReceiver;

    public PictureInPictureController(Fragment fragment, PlayerViewBinding binding, o_2 videoPlayer) {
        this.fragment = fragment;
        this.binding = binding;
        this.videoPlayer = videoPlayer;

        actionReceiver = new s_2(this, 18);
        {
            Context context = fragment.getContext();
            if (context != null) {
                // The receiver is only registered if a context exists at construction time.
                k_2.f(context, actionReceiver, new IntentFilter("action_video_control"), 4);
            }
        }

        fragment.getLifecycle().a(this);
        ((d0_2) videoPlayer).o.a(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Unregistering also depends on getContext() being non-null at destroy time.
        if (event == Lifecycle.Event.ON_DESTROY) {
            ((d0_2) videoPlayer).N0(this);
            Context context = fragment.getContext();
            if (context != null) {
                context.unregisterReceiver(actionReceiver);
            }
        }
    }

    public void updatePictureInPictureParams(Rational aspectRatio) {
        // The builder is created once and reused. A ratio set earlier stays in effect when this is
        // called with null, as m does.
        if (pictureInPictureParamsBuilder == null) {
            pictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
        }

        if (aspectRatio != null) {
            pictureInPictureParamsBuilder.setAspectRatio(aspectRatio);
        }

        Activity activity = fragment.getActivity();
        // The source rect hint is only refreshed while not already in picture-in-picture.
        if (activity == null || !activity.isInPictureInPictureMode()) {
            Rect sourceRectHint = new Rect();
            ((VideoTextureView) binding.textureView).getGlobalVisibleRect(sourceRectHint);
            pictureInPictureParamsBuilder.setSourceRectHint(sourceRectHint);
        }

        o_2 player = videoPlayer;
        // Shows the pause action when E0() is true and the play action otherwise. Both use control
        // type 1.
        RemoteAction playAction = ((d0_2) player).E0() ?
                createRemoteAction(
                        R.drawable.player_ic_pause, R.string.player_pause,
                        1, 1
                ) : createRemoteAction(
                R.drawable.player_ic_play, R.string.player_play,
                1, 1
        );
        // Action order is previous, play/pause, next. Previous and next only appear for a timeline
        // with p() > 1 and an existing neighbour.
        List<RemoteAction> actions = new ArrayList<>();
        d0_2 exoPlayer = (d0_2) player;
        boolean playlist = exoPlayer.B0().p() > 1;
        if (playlist) {
            e2_2 timeline = exoPlayer.B0();
            int previousIndex;
            if (timeline.q()) {
                previousIndex = -1;
            } else {
                int currentIndex = exoPlayer.x0();
                exoPlayer.Y0();
                int repeatMode = exoPlayer.G;
                // repeat mode 1 is looked up as mode 0
                int lookupMode = repeatMode == 1 ? 0 : repeatMode;
                exoPlayer.Y0();
                previousIndex = timeline.l(currentIndex, lookupMode, false);
            }
            // -1 means there is no earlier item under the lookup mode.
            if (previousIndex != -1) {
                actions.add(createRemoteAction(R.drawable.player_ic_prev, R.string.player_seek_to_prev, 3, 3));
            }
        }
        actions.add(playAction);
        if (playlist) {
            e2_2 timeline = exoPlayer.B0();
            int nextIndex;
            if (timeline.q()) {
                nextIndex = -1;
            } else {
                int currentIndex = exoPlayer.x0();
                exoPlayer.Y0();
                int repeatMode = exoPlayer.G;
                int lookupMode = repeatMode == 1 ? 0 : repeatMode;
                exoPlayer.Y0();
                nextIndex = timeline.e(currentIndex, lookupMode, false);
            }
            // -1 means there is no later item.
            if (nextIndex != -1) {
                actions.add(createRemoteAction(R.drawable.player_ic_next, R.string.player_seek_to_next, 2, 2));
            }
        }
        pictureInPictureParamsBuilder.setActions(actions);

        if (SdkSupport.pipExtrasSupported) PipParamsCompat.applyExtras(pictureInPictureParamsBuilder);

        // The activity is read again because it may be null. If it is, the built params are
        // dropped.
        activity = fragment.getActivity();
        if (activity != null) {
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
        String title = fragment.getString(titleId);
        // PendingIntents that differ only in extras count as equal. The request codes (1, 2, 3)
        // keep each action's broadcast separate.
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
    public void r(f9.o_2 videoSize) {
        // Both dimensions must be positive. This avoids division by zero and a zero Rational.
        if (SdkSupport.pipSupported && videoSize.c > 0 && videoSize.b > 0) {
            double ratio = videoSize.b * 1.0F / videoSize.c;
            // The platform rejects picture-in-picture ratios beyond about 2.39:1 either way, and
            // 0.41841 is roughly 1/2.39. For example, 1920/1080 ≈ 1.78 passes, while 3000/1000 =
            // 3.0 is skipped. The bounds are strict, so exactly 2.39 is skipped too.
            if (ratio > 0.41841 && ratio < 2.39) {
                updatePictureInPictureParams(new Rational(videoSize.b, videoSize.c));
            }
        }
    }

    @Override
    public void m(int playWhenReady, boolean reason) {
        if (SdkSupport.pipSupported) {
            // Passing null refreshes the actions and hint but keeps the last aspect ratio.
            updatePictureInPictureParams(null);
        }
    }
}
