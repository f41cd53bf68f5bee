package com.velvonor.file.media.music;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.media.session.MediaButtonReceiver;

import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppLog;
import unnamed.AudioPlayer;
import unnamed.BrowserResult;
import unnamed.BrowserServiceImpl;
import unnamed.ChannelHelper;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ControlReceiver;
import unnamed.Failures;
import unnamed.LazyValue;
import unnamed.MediaBrowserServiceBase;
import unnamed.MediaNotificationStyle;
import unnamed.MediaSessionAdapter;
import unnamed.MediaSessionImpl;
import unnamed.MetadataBuilder;
import unnamed.MusicUi;
import unnamed.NotificationAction;
import unnamed.NotificationBuilder;
import unnamed.NotificationHelper;
import unnamed.Platform;
import unnamed.PlaybackError;
import unnamed.PlayerFactory;
import unnamed.PlayerListener;
import unnamed.PlayerRegistry;
import unnamed.PlayerType;
import unnamed.ProgressTask;
import unnamed.ReceiverRegistrar;
import unnamed.SessionCallback;
import unnamed.SessionTokenTask;
import unnamed.TrackItem;
import unnamed.TrackMetadata;

/**
 * Media browser service for music playback. It owns the media session, the foreground notification
 * and the lazily created player, and mirrors player callbacks into session state.
 */
public final class MusicService2 extends MediaBrowserServiceBase implements PlayerListener {
    /**
     * The player is created on the first getPlayer call. onDestroy checks isInitialized so it
     * never creates a player just to release it.
     */
    public final LazyValue lazyPlayer;
    public NotificationHelper notificationHelper;
    public MediaSessionAdapter mediaSession;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main handler when playback first becomes ready. It is removed on stop and in
     * onDestroy.
     */
    public final ProgressTask progressRunnable = new ProgressTask(1, this);

    public TrackItem currentTrack;
    public PlaybackStateCompat lastPlaybackState;
    /**
     * -1 means no saved position. updatePlaybackState only uses this value when it is above zero
     * and otherwise asks the player.
     */
    public long savedPosition = -1L;

    /**
     * Set on the first ready callback so metadata refresh runs once. It is cleared on error, so
     * the next ready callback refreshes again.
     */
    public boolean isBuffering;
    public boolean isPaused;
    public boolean isDestroyed;

    public final ControlReceiver controlReceiver = new ControlReceiver(6, this);
    public final AtomicReference sessionTokenRef = new AtomicReference<>(null);
    /**
     * 1 shows repeat-one, 2 shows repeat-all, and any other value shows repeat-off in the
     * notification.
     */
    public int repeatMode = 2;

    public MusicService2() {
        this.lazyPlayer = new LazyValue(new PlayerFactory(13, this));
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Objects.toString(intent);
        // startForeground runs on every start command, before the intent is handled, so a service
        // started in the foreground promptly posts its notification.
        updateNotification();
        if (intent != null) {
            MediaSessionAdapter session = this.mediaSession;
            if (session == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
                throw null;
            }
            // Media button intents are forwarded to the session, which dispatches them to the
            // callback set in onCreate.
            MediaButtonReceiver.handleIntent(session, intent);
        }
        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Objects.toString(intent);
        return super.onBind(intent);
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Objects.toString(rootIntent);

        Object systemService = getSystemService(ACTIVITY_SERVICE);
        systemService.getClass();
        boolean noAppTasks = true;
        // Playback keeps running while any app task remains. The service stops only when the last
        // task is gone.
        Collection appTasks = (Collection) ((ActivityManager) systemService).getAppTasks();
        if (appTasks != null && !appTasks.isEmpty()) {
            noAppTasks = false;
        }
        if (noAppTasks) {
            stopSelf();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        NotificationHelper notificationHelper = new NotificationHelper(this);
        this.notificationHelper = notificationHelper;

        Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;

        AudioAttributes audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;

        String description = MusicUi.INSTANCE.getChannelName();
        NotificationChannel channel;
        // Notification channels exist only on API 26 and above. Below that, null is passed on.
        if (Build.VERSION.SDK_INT < 26) {
            channel = null;
        } else {
            channel = ChannelHelper.createChannel("BdFileMusicChannel", description, 2);
            ChannelHelper.applyDescription(channel);
            ChannelHelper.applyGroup(channel);
            ChannelHelper.applyShowBadge(channel);

            uri = Settings.System.DEFAULT_NOTIFICATION_URI;

            audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;

            ChannelHelper.applySound(channel);
            ChannelHelper.applyLights(channel);
            ChannelHelper.applyLightColor(channel);
            ChannelHelper.applyVibrationPattern(channel);
            ChannelHelper.applyVibration(channel);
        }
        notificationHelper.createNotificationChannel(channel);

        // MediaSession
        PendingIntent mediaButtonIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE);
        ComponentName componentName = new ComponentName(this, MediaButtonReceiver.class);
        MediaSessionAdapter session = this.mediaSession = new MediaSessionAdapter(this, "BdFile", componentName, mediaButtonIntent);
        // A PendingIntent must declare its mutability on recent Android versions. This one opens
        // the music UI.
        PendingIntent activity = PendingIntent.getActivity(this, 0, MusicUi.INSTANCE.getLaunchIntent(this), PendingIntent.FLAG_IMMUTABLE);
        ((MediaSessionImpl) session.impl).session.setSessionActivity(activity);
        MediaSessionAdapter session1 = this.mediaSession;
        if (session1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        // FLAG_HANDLES_MEDIA_BUTTONS | FLAG_HANDLES_TRANSPORT_CONTROLS
        ((MediaSessionImpl) session1.impl).session.setFlags(3);
        MediaSessionAdapter session2 = this.mediaSession;
        if (session2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        session2.setCallback(new SessionCallback(this), null);

        MediaSessionAdapter initialSession = this.mediaSession;
        if (initialSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }

        ArrayList customActions = new ArrayList<>();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The initial state is NONE at position 0 and speed 0, yet it already advertises play,
        // pause, previous and next.
        initialSession.setPlaybackState(
                new PlaybackStateCompat(PlaybackStateCompat.STATE_NONE,
                        0L, 0L,  // position, buffered position
                        0.0f, PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT,
                        0, null, elapsedRealtime,
                        customActions, -1L, null));
        MediaSessionAdapter session3 = this.mediaSession;
        if (session3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        session3.setActive(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velvonor.file.media.music.close");
        filter.addAction("com.velvonor.file.media.music.repeatMode");
        filter.addAction("com.velvonor.file.media.music.setVolume");
        // Handles the close, repeat-mode and volume broadcasts sent by notification actions. It is
        // unregistered in onDestroy.
        ReceiverRegistrar.register(this, controlReceiver, filter, 4);

        MediaSessionAdapter session4 = this.mediaSession;
        if (session4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        MediaSessionCompat$Token token = ((MediaSessionImpl) session4.impl).token;
        // The token may be set only once: a second set fails with illegal state, and a null token
        // fails with illegal argument.
        if (token != null) {
            if (sessionToken == null) {
                sessionToken = token;
                BrowserServiceImpl serviceImpl = this.impl;
                ((MediaBrowserServiceBase) serviceImpl.service).handler.post(new SessionTokenTask(serviceImpl, false, token, 10));
                return;
            }
            Failures.illegalState("The session token has already been set");
            return;
        }
        Failures.illegalArgument("Session token may not be null");
    }

    @Override
    public final void onDestroy() {
        // Progress ticks are stopped before the player is released, so no tick reads a released
        // player.
        mainHandler.removeCallbacks(progressRunnable);
        isDestroyed = true;
        PlayerRegistry registry = PlayerRegistry.INSTANCE;
        PlayerType playerType = PlayerType.MUSIC;
        synchronized (registry) {
            // The registry is cleared only if music still holds it, so a player type that took
            // over is left alone.
            if (PlayerRegistry.activeType == playerType) {
                PlayerRegistry.activeType = null;
            }
        }
        try {
            // Unregistering fails if registration never happened, for example when onCreate threw.
            // That failure is ignored.
            unregisterReceiver(controlReceiver);
        } catch (Exception ignored) {
        }

        if (this.lazyPlayer.isInitialized()) {
            AudioPlayer player = getPlayer();
            player.stop();
            player.release();
        }

        MediaSessionAdapter session = this.mediaSession;
        if (session != null) {
            session.setActive(false);
            MediaSessionAdapter session1 = this.mediaSession;
            if (session1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
                throw null;
            }
            session1.release();
        }

        NotificationHelper notificationHelper = this.notificationHelper;
        if (notificationHelper != null) {
            // Same ID as startForeground, so this removes the playback notification.
            notificationHelper.cancel(12123, null);
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        ProgressTask runnable = this.progressRunnable;
        Handler handler = this.mainHandler;
        // Player state 1 maps to stopped, 2 to buffering, 3 to ready (playing or paused), and 4 to
        // a "complete" session event.
        switch (playbackState) {
            case 1:
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
                handler.removeCallbacks(runnable);
                break;
            case 2:
                updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
                break;
            case 3:
                // The first ready callback publishes metadata and restarts progress ticks. Later
                // ones drop the saved position so the player's own position is reported.
                if (!this.isBuffering) {
                    this.isBuffering = true;
                    refreshPlaybackMetaInfo();
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                } else {
                    this.savedPosition = -1L;
                }
                updatePlaybackState(this.isPaused ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING);
                break;
            case 4:
                MediaSessionAdapter session = this.mediaSession;
                if (session == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
                    throw null;
                }
                session.sendEvent("complete");
                break;
        }
    }

    @Override
    public final void onPlayerError(PlaybackError error) {
        error.getClass();
        this.isBuffering = false;
        MediaSessionAdapter session = this.mediaSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        session.sendEvent("error");
        updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
    }

    @Override
    public final void onPlayWhenReadyChanged(int reason, boolean isPlaying) {
        // The reason is ignored; only the playing flag picks the state.
        updatePlaybackState(isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * A null state republishes the last state with a fresh position, or NONE at 0 if nothing was
     * published yet. Only a non-null state rebuilds the notification.
     */
    public final void updatePlaybackState(Integer state) {
        ArrayList customActions = new ArrayList<>();
        long playerPosition = this.savedPosition;
        // Both 0 and -1 fall back to the player's current position.
        if (playerPosition <= 0L) {
            playerPosition = getPlayer().getCurrentPosition();
        }

        int targetState;
        long targetPos;
        float playbackSpeed;
        long currentTime;
        boolean isUpdateNeeded = state != null;

        if (state != null) {
            targetState = state.intValue();
            targetPos = playerPosition;
            playbackSpeed = 1.0f;
            // The position is stamped with elapsedRealtime at speed 1.0, so controllers can
            // extrapolate progress between updates.
            currentTime = SystemClock.elapsedRealtime();
        } else {
            PlaybackStateCompat last = this.lastPlaybackState;
            if (last != null) {
                targetState = last.mState;
                targetPos = playerPosition;
                playbackSpeed = 1.0f;
                currentTime = SystemClock.elapsedRealtime();
            } else {
                targetState = PlaybackStateCompat.STATE_NONE;
                targetPos = 0L;
                playbackSpeed = 0.0f;
                currentTime = 0L;
            }
        }

        PlaybackStateCompat newState = new PlaybackStateCompat(targetState,
                targetPos, 0L, // position, buffered position
                playbackSpeed,
                PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_REWIND
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_SEEK_TO,
                0, null, currentTime,
                customActions, -1L, null);

        MediaSessionAdapter session = this.mediaSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        session.setPlaybackState(newState);
        if (isUpdateNeeded) {
            updateNotification();
        }
        // Stored after publishing; later null-state calls read it.
        this.lastPlaybackState = newState;
    }

    public final void updateNotification() {
        try {
            int playbackState = getPlayer().getPlaybackState();
            boolean isPlaying = getPlayer().isPlaying();
            Notification notification = buildNotification(playbackState, isPlaying);
            if (Platform.supportsForegroundServiceType) {
                // Type 2 is the media playback foreground service type, passed only when the
                // platform flag allows the three-argument overload.
                startForeground(12123, notification, 2);
            } else {
                startForeground(12123, notification);
            }
        } catch (Exception e) {
            // Building the notification or calling startForeground may throw. The error is logged
            // so callbacks keep running.
            AppLog.error("MusicService2", "updateNotification failed", e);
        }
    }

    public final void refreshPlaybackMetaInfo() {
        TrackItem current = this.currentTrack;
        if (current != null) {
            Log.d("MusicService2", "refreshPlaybackMetaInfo: mediaId = " + current.mediaId + ", title = " + current.getTitle());
            MediaSessionAdapter session = this.mediaSession;
            String artworkUri = null;
            if (session == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
                throw null;
            }

            MetadataBuilder builder = new MetadataBuilder(26);
            builder.putString("android.media.metadata.MEDIA_ID", current.mediaId);
            builder.putString("android.media.metadata.TITLE", current.getTitle());
            TrackMetadata info = current.metadata;
            builder.putString("android.media.metadata.ARTIST", (info != null) ? info.artist : null);
            TrackMetadata artInfo = current.metadata;
            if (artInfo != null) {
                Uri art = artInfo.artworkUri;
                if (art != null) {
                    artworkUri = art.toString();
                }
            }
            builder.putString("android.media.metadata.ALBUM_ART_URI", artworkUri);
            // The duration is read from the player at refresh time, which runs on the first ready
            // callback.
            builder.putDuration(getPlayer().getDuration());
            session.setMetadata(new MediaMetadataCompat((Bundle) builder.bundle));
            updatePlaybackState(this.isPaused ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING);
        }
    }

    public final Notification buildNotification(int playbackState, boolean isPlaying) {
        String string;

        NotificationBuilder builder = new NotificationBuilder(this, "BdFileMusicChannel");
        PendingIntent deleteIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP);

        // While the player is in state 1, the notification shows the generic player title with
        // "loading" text.
        if (playbackState == 1) {
            string = getString(R.string.music_player);
        } else {
            TrackItem track = this.currentTrack;
            if (track != null) {
                string = track.getTitle();
                if (string == null) {
                    string = getString(R.string.media_status_playing);
                    string.getClass();
                }
            } else {
                string = getString(R.string.media_status_playing);
                string.getClass();
            }
        }

        String title = string;
        String text = (playbackState == 1) ? getString(R.string.loading) : null;
        if (text == null) {
            TrackItem preview = this.currentTrack;
            if (preview != null) {
                TrackMetadata metaData = preview.metadata;
                if (metaData != null) {
                    text = metaData.artist;
                    if (text == null) {
                        text = "";
                    }
                } else {
                    text = "";
                }
            } else {
                text = "";
            }
        }

        builder.setLargeIcon(MusicUi.INSTANCE.getLargeIcon());
        builder.category = "transport";
        builder.visibility = 1;
        builder.notification.icon = R.drawable.ic_doc_audio;
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = NotificationBuilder.limitLength(text);
        builder.notification.deleteIntent = deleteIntent;
        // Notification flag values: auto-cancel (16) cleared, ongoing (2) and only-alert-once (8)
        // set.
        builder.setFlag(16, false);
        builder.setFlag(2, true);
        builder.setFlag(8, true);
        // 0xFF000000, opaque black.
        builder.color = -16777216;
        builder.contentIntent = PendingIntent.getActivity(this, 0, MusicUi.INSTANCE.getLaunchIntent(this), PendingIntent.FLAG_IMMUTABLE);

        int iconRes;
        int repeatMode = this.repeatMode;
        switch (repeatMode) {
            case 1:
                iconRes = R.drawable.player_ic_repeat_one;
                break;
            case 2:
                iconRes = R.drawable.player_ic_repeat_all;
                break;
            default:
                iconRes = R.drawable.player_ic_repeat_none;
                break;
        }

        int label;
        switch (repeatMode) {
            case 1:
                label = R.string.media_repeat_mode_one;
                break;
            case 2:
                label = R.string.media_repeat_mode_all;
                break;
            default:
                label = R.string.media_repeat_mode_off;
                break;
        }

        String repeatString = getString(label);
        // setPackage keeps the broadcast inside this app. The controlReceiver registered in
        // onCreate handles it.
        PendingIntent repeatIntent = PendingIntent.getBroadcast(this, -939777205, new Intent("com.velvonor.file.media.music.repeatMode").setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        repeatIntent.getClass();
        builder.addAction(new NotificationAction(iconRes, repeatString, repeatIntent));

        String prevLabel = getString(R.string.player_seek_to_prev);
        PendingIntent prevIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        builder.addAction(new NotificationAction(R.drawable.player_ic_prev, prevLabel, prevIntent));

        if (isPlaying) {
            String pauseLabel = getString(R.string.player_pause);
            PendingIntent pauseIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE);
            builder.addAction(new NotificationAction(R.drawable.player_ic_pause, pauseLabel, pauseIntent));
        } else {
            String playLabel = getString(R.string.player_play);
            PendingIntent playIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY);
            builder.addAction(new NotificationAction(R.drawable.player_ic_play, playLabel, playIntent));
        }

        String nextLabel = getString(R.string.player_seek_to_next);
        PendingIntent nextIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
        builder.addAction(new NotificationAction(R.drawable.player_ic_next, nextLabel, nextIntent));

        String closeLabel = getString(R.string.media_close);
        PendingIntent closeIntent = PendingIntent.getBroadcast(this, 617799787, new Intent("com.velvonor.file.media.music.close").setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        closeIntent.getClass();
        builder.addAction(new NotificationAction(R.drawable.player_ic_close, closeLabel, closeIntent));

        MediaSessionAdapter session = this.mediaSession;
        if (session != null) {
            MediaNotificationStyle mediaStyle = new MediaNotificationStyle();
            mediaStyle.sessionToken = ((MediaSessionImpl) session.impl).token;
            // Indexes follow the order actions are added below: 0 repeat, 1 previous, 2
            // play/pause, 3 next, 4 close. The compact view shows previous, play/pause and next.
            mediaStyle.compactActions = new int[]{1, 2, 3};
            builder.setStyle(mediaStyle);
        }

        Notification notification = builder.build();
        notification.getClass();
        return notification;
    }

    @Override
    public final void onLoadChildren(String parentId, BrowserResult result) {
        parentId.getClass();
        // Huawei and Honor devices, matched by manufacturer or brand, get a null result. All
        // others get an empty list.
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER) ||
                "huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND)) {
            result.sendResult(null);
            return;
        }
        ArrayList mediaItems = new ArrayList<>();
        result.sendResult(mediaItems);
    }

    public final AudioPlayer getPlayer() {
        Object value = this.lazyPlayer.getValue();
        value.getClass();
        return (AudioPlayer) value;
    }
}
