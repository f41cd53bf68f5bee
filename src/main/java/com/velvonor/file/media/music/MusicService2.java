/*
 * Runs background music playback as a media browser service, built from a lazily created
 * ExoPlayer, a MediaSessionCompat and a foreground media notification. Commands arrive through
 * SessionCallback, media-button intents handled in onStartCommand, and the close, repeat and
 * volume broadcasts caught by controlReceiver. Player.Listener callbacks map player states onto
 * session playback states through updatePlaybackState, which rebuilds the notification whenever it
 * is given an explicit state. When the player first becomes ready, refreshPlaybackMetaInfo pushes
 * currentTrack's title, artist, artwork and duration to the session. onCreate must build
 * mediaSession before the other callbacks run, since most of them fail on a null session.
 * onDestroy stops the progress task and releases the receiver, player, session and notification.
 */
package com.velvonor.file.media.music;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.media.session.MediaButtonReceiver;
import android.support.v4.media.MediaBrowserCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import app.files.FeatureFlags;
import java.util.List;
import kotlin.Lazy;
import kotlin.LazyKt;

import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppLog;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ControlReceiver;
import unnamed.Failures;
import unnamed.MusicUi;
import unnamed.PlayerFactory;
import unnamed.PlayerRegistry;
import unnamed.PlayerType;
import unnamed.ProgressTask;
import unnamed.SessionCallback;
import unnamed.TrackItem;
import unnamed.TrackMetadata;

public final class MusicService2 extends MediaBrowserServiceCompat implements Player.Listener {
    /**
     * The player is built by PlayerFactory on the first getPlayer call. onDestroy checks
     * isInitialized so that shutting down never creates a player just to release it.
     */
    public final Lazy lazyPlayer;
    public NotificationManagerCompat notificationHelper;
    public MediaSessionCompat mediaSession;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted to mainHandler when playback first becomes ready. It is removed when the player goes
     * idle and in onDestroy.
     */
    public final ProgressTask progressRunnable = new ProgressTask(1, this);

    public TrackItem currentTrack;
    public PlaybackStateCompat lastPlaybackState;
    /**
     * A position used in place of the player's own. updatePlaybackState reads it only while it is
     * above zero, and -1 marks it as unset.
     */
    public long savedPosition = -1L;

    /**
     * Set on the first ready state, so the metadata refresh and progress posting happen once per
     * load. onPlayerError clears it so the next ready repeats them.
     */
    public boolean isBuffering;
    public boolean isPaused;
    public boolean isDestroyed;

    /**
     * Registered in onCreate for the close, repeatMode and setVolume actions, and unregistered in
     * onDestroy.
     */
    public final ControlReceiver controlReceiver = new ControlReceiver(6, this);
    public final AtomicReference sessionTokenRef = new AtomicReference<>(null);
    /**
     * Starts at 2, which buildNotification shows as repeat all. A value of 1 shows repeat one, and
     * any other value shows repeat off.
     */
    public int repeatMode = 2;

    public MusicService2() {
        this.lazyPlayer = LazyKt.lazy(new PlayerFactory(13, this));
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Objects.toString(intent);
        // Calling updateNotification first puts the service in the foreground on every start
        // command, before the intent itself is handled.
        updateNotification();
        if (intent != null) {
            MediaSessionCompat session = this.mediaSession;
            if (session == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
                throw null;
            }
            // Passes media-button key events in the intent to the session, which dispatches them
            // to SessionCallback.
            MediaButtonReceiver.handleIntent(session, intent);
        }
        // Not sticky, so if the system kills the service it is not recreated until a new start
        // intent arrives.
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
        // The service stops itself only when this app has no tasks left. If another task of the
        // app is still open, playback keeps going after the swiped task is gone.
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
        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(this);
        this.notificationHelper = notificationHelper;

        Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;

        AudioAttributes audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;

        String description = MusicUi.INSTANCE.getChannelName();
        NotificationChannel channel;
        if (Build.VERSION.SDK_INT < 26) {
            channel = null;
        } else {
            // Importance 2 is IMPORTANCE_LOW, so the channel's sound, lights and vibration
            // settings do not make the ongoing player notification alert.
            channel = new NotificationChannel("BdFileMusicChannel", description, 2);
            channel.setDescription(null);
            channel.setGroup(null);
            channel.setShowBadge(true);

            uri = Settings.System.DEFAULT_NOTIFICATION_URI;

            audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;

            channel.setSound(uri, audioAttributes);
            channel.enableLights(false);
            channel.setLightColor(0);
            channel.setVibrationPattern(null);
            channel.enableVibration(false);
        }
        notificationHelper.createNotificationChannel(channel);

        // MediaSession
        PendingIntent mediaButtonIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE);
        ComponentName componentName = new ComponentName(this, MediaButtonReceiver.class);
        // The ComponentName and pending intent route media-button presses to MediaButtonReceiver,
        // which delivers them back to this session.
        MediaSessionCompat session = this.mediaSession = new MediaSessionCompat(this, "BdFile", componentName, mediaButtonIntent);
        PendingIntent activity = PendingIntent.getActivity(this, 0, MusicUi.INSTANCE.getLaunchIntent(this), PendingIntent.FLAG_IMMUTABLE);
        session.setSessionActivity(activity);
        MediaSessionCompat session1 = this.mediaSession;
        if (session1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        // Without these flags, media-button and transport-control commands would not be handed to
        // SessionCallback on older platform versions.
        session1.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        MediaSessionCompat session2 = this.mediaSession;
        if (session2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        session2.setCallback(new SessionCallback(this), null);

        MediaSessionCompat initialSession = this.mediaSession;
        if (initialSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }

        ArrayList customActions = new ArrayList<>();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The initial state is NONE with speed 0 and position 0, so controllers show nothing
        // playing while already offering play, pause and skip actions.
        initialSession.setPlaybackState(
                playbackState(PlaybackStateCompat.STATE_NONE,
                        0L, 0L,  // position, buffered position
                        0.0f, PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT,
                        0, null, elapsedRealtime,
                        customActions, -1L, null));
        MediaSessionCompat session3 = this.mediaSession;
        if (session3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        session3.setActive(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velvonor.file.media.music.close");
        filter.addAction("com.velvonor.file.media.music.repeatMode");
        filter.addAction("com.velvonor.file.media.music.setVolume");
        // Flag 4 is ContextCompat.RECEIVER_NOT_EXPORTED, so these actions are taken only from this
        // app. The notification's broadcasts set the package to match.
        ContextCompat.registerReceiver(this, controlReceiver, filter, 4);

        MediaSessionCompat session4 = this.mediaSession;
        if (session4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        MediaSessionCompat.Token token = session4.getSessionToken();
        // MediaBrowserServiceCompat accepts the token once. A null token, or a token already set,
        // is reported through Failures instead of being set.
        if (token != null) {
            if (getSessionToken() == null) {
                setSessionToken(token);
                return;
            }
            Failures.illegalState("The session token has already been set");
            return;
        }
        Failures.illegalArgument("Session token may not be null");
    }

    @Override
    public final void onDestroy() {
        // The progress task is removed first so it cannot run against a player that is released a
        // few lines later.
        mainHandler.removeCallbacks(progressRunnable);
        isDestroyed = true;
        PlayerRegistry registry = PlayerRegistry.INSTANCE;
        PlayerType playerType = PlayerType.MUSIC;
        // The registry is cleared only if it still names MUSIC, so another player type that has
        // since become active is left alone.
        synchronized (registry) {
            if (PlayerRegistry.activeType == playerType) {
                PlayerRegistry.activeType = null;
            }
        }
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // onCreate failed early. That exception is ignored so the rest of the cleanup still
            // runs.
            unregisterReceiver(controlReceiver);
        } catch (Exception ignored) {
        }

        if (this.lazyPlayer.isInitialized()) {
            ExoPlayer player = getPlayer();
            player.stop();
            player.release();
        }

        MediaSessionCompat session = this.mediaSession;
        if (session != null) {
            session.setActive(false);
            MediaSessionCompat session1 = this.mediaSession;
            if (session1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
                throw null;
            }
            session1.release();
        }

        NotificationManagerCompat notificationHelper = this.notificationHelper;
        if (notificationHelper != null) {
            // 12123 is the same id that startForeground uses, cancelled with a null tag.
            notificationHelper.cancel(null, 12123);
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        ProgressTask runnable = this.progressRunnable;
        Handler handler = this.mainHandler;
        // The cases are media3's Player states: 1 idle, 2 buffering, 3 ready, 4 ended.
        switch (playbackState) {
            case 1:
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
                handler.removeCallbacks(runnable);
                break;
            case 2:
                updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
                break;
            case 3:
                // The first ready state after a load or error refreshes metadata and restarts
                // progress updates. Each later ready instead clears savedPosition, so positions
                // come from the live player again.
                if (!this.isBuffering) {
                    this.isBuffering = true;
                    refreshPlaybackMetaInfo();
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                } else {
                    this.savedPosition = -1L;
                }
                // Ready becomes paused or playing according to isPaused, not the player's own
                // play-when-ready flag.
                updatePlaybackState(this.isPaused ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING);
                break;
            case 4:
                MediaSessionCompat session = this.mediaSession;
                if (session == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
                    throw null;
                }
                // Ended publishes no new session state here. Controllers learn of the end only
                // through the complete event.
                session.sendSessionEvent("complete", null);
                break;
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        error.getClass();
        // Clearing the flag makes the next ready state run the first-ready branch again.
        this.isBuffering = false;
        MediaSessionCompat session = this.mediaSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        session.sendSessionEvent("error", null);
        updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean isPlaying, int reason) {
        // Called with the new play-when-ready value, so a user pause maps straight to PAUSED.
        updatePlaybackState(isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * With a state, the published position is savedPosition if positive, otherwise the player's
     * position, at speed 1 and the current elapsed time. For example, STATE_PAUSED with
     * savedPosition -1 and the player at 42000 ms publishes PAUSED at 42000. A null state repeats
     * lastPlaybackState's state. If there is no earlier state either, it publishes NONE at
     * position 0, speed 0 and time 0.
     */
    public final void updatePlaybackState(Integer state) {
        ArrayList customActions = new ArrayList<>();
        long playerPosition = this.savedPosition;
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
            currentTime = SystemClock.elapsedRealtime();
        } else {
            PlaybackStateCompat last = this.lastPlaybackState;
            if (last != null) {
                targetState = last.getState();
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

        PlaybackStateCompat newState = playbackState(targetState,
                targetPos, 0L, // position, buffered position
                playbackSpeed,
                PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_REWIND
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_SEEK_TO,
                0, null, currentTime,
                customActions, -1L, null);

        MediaSessionCompat session = this.mediaSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        session.setPlaybackState(newState);
        // Only explicit state changes rebuild the notification. A null call just republishes the
        // state and position.
        if (isUpdateNeeded) {
            updateNotification();
        }
        // Remembered so a later null call can repeat this state.
        this.lastPlaybackState = newState;
    }

    public final void updateNotification() {
        try {
            int playbackState = getPlayer().getPlaybackState();
            boolean isPlaying = getPlayer().isPlaying();
            Notification notification = buildNotification(playbackState, isPlaying);
            // Type 2 is ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK. The typed overload is
            // used only where FeatureFlags says it is supported.
            if (FeatureFlags.supportsForegroundServiceType) {
                startForeground(12123, notification, 2);
            } else {
                startForeground(12123, notification);
            }
        } catch (Exception e) {
            AppLog.error("MusicService2", "updateNotification failed", e);
        }
    }

    public final void refreshPlaybackMetaInfo() {
        // Does nothing until currentTrack is set. The artist and artwork keys are written as null
        // when the track has no metadata.
        TrackItem current = this.currentTrack;
        if (current != null) {
            Log.d("MusicService2", "refreshPlaybackMetaInfo: mediaId = " + current.mediaId + ", title = " + current.getTitle());
            MediaSessionCompat session = this.mediaSession;
            String artworkUri = null;
            if (session == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
                throw null;
            }

            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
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
            // If the duration is not yet known, ExoPlayer reports C.TIME_UNSET, and that value is
            // stored as is.
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getPlayer().getDuration());
            session.setMetadata(builder.build());
            // Passing an explicit state here also rebuilds the notification with the new title.
            updatePlaybackState(this.isPaused ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING);
        }
    }

    public final Notification buildNotification(int playbackState, boolean isPlaying) {
        String string;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BdFileMusicChannel");
        PendingIntent deleteIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP);

        // State 1 is idle. Then the title is the generic player name and the text reads loading.
        // Otherwise the title is the track title, falling back to the playing string.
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
        // Outside idle, the text is the track artist, or an empty string when there is no track,
        // no metadata or no artist.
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
        builder.setCategory("transport");
        // 1 is VISIBILITY_PUBLIC, so the full player shows on the lock screen.
        builder.setVisibility(1);
        builder.setSmallIcon(R.drawable.ic_doc_audio);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setDeleteIntent(deleteIntent);
        builder.setAutoCancel(false);
        // Ongoing and not auto-cancelled, so it stays while in the foreground. If it is dismissed
        // anyway, the delete intent sends a STOP media button.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setColor(Color.BLACK);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, MusicUi.INSTANCE.getLaunchIntent(this), PendingIntent.FLAG_IMMUTABLE));

        int iconRes;
        // The same repeatMode value picks both the icon and the label, so the two always describe
        // the same mode.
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
        // setPackage keeps the broadcast inside this app, matching the non-exported receiver
        // registered in onCreate.
        PendingIntent repeatIntent = PendingIntent.getBroadcast(this, -939777205, new Intent("com.velvonor.file.media.music.repeatMode").setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        repeatIntent.getClass();
        builder.addAction(new NotificationCompat.Action(iconRes, repeatString, repeatIntent));

        String prevLabel = getString(R.string.player_seek_to_prev);
        PendingIntent prevIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        builder.addAction(new NotificationCompat.Action(R.drawable.player_ic_prev, prevLabel, prevIntent));

        // The middle action swaps between pause and play on the isPlaying argument, not on the
        // session state.
        if (isPlaying) {
            String pauseLabel = getString(R.string.player_pause);
            PendingIntent pauseIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE);
            builder.addAction(new NotificationCompat.Action(R.drawable.player_ic_pause, pauseLabel, pauseIntent));
        } else {
            String playLabel = getString(R.string.player_play);
            PendingIntent playIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY);
            builder.addAction(new NotificationCompat.Action(R.drawable.player_ic_play, playLabel, playIntent));
        }

        String nextLabel = getString(R.string.player_seek_to_next);
        PendingIntent nextIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
        builder.addAction(new NotificationCompat.Action(R.drawable.player_ic_next, nextLabel, nextIntent));

        String closeLabel = getString(R.string.media_close);
        PendingIntent closeIntent = PendingIntent.getBroadcast(this, 617799787, new Intent("com.velvonor.file.media.music.close").setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        closeIntent.getClass();
        builder.addAction(new NotificationCompat.Action(R.drawable.player_ic_close, closeLabel, closeIntent));

        MediaSessionCompat session = this.mediaSession;
        if (session != null) {
            androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
            mediaStyle.setMediaSession(session.getSessionToken());
            // Actions are added in the order repeat 0, previous 1, play or pause 2, next 3, close
            // 4. So indices 1, 2 and 3 show previous, play/pause and next in the compact view.
            mediaStyle.setShowActionsInCompactView(1, 2, 3);
            builder.setStyle(mediaStyle);
        }

        Notification notification = builder.build();
        notification.getClass();
        return notification;
    }

    @Override
    public final void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        parentId.getClass();
        // On devices whose manufacturer or brand matches either listed name, a null result is
        // sent. All other devices get an empty list, so no children are ever browsable.
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER) ||
                "huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND)) {
            result.sendResult(null);
            return;
        }
        ArrayList mediaItems = new ArrayList<>();
        result.sendResult(mediaItems);
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // The music screen browses nothing: it connects for the session token alone.
        return new BrowserRoot("root", null);
    }

    /** A playback state built from the values the session publishes. */
    private static PlaybackStateCompat playbackState(int state, long position, long bufferedPosition, float speed,
            long actions, int errorCode, CharSequence errorMessage, long updateTime,
            List<PlaybackStateCompat.CustomAction> customActions, long activeItemId, Bundle extras) {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                .setState(state, position, speed, updateTime)
                .setBufferedPosition(bufferedPosition)
                .setActions(actions)
                .setErrorMessage(errorCode, errorMessage)
                .setActiveQueueItemId(activeItemId)
                .setExtras(extras);
        // Custom actions are added in list order. Both callers in this class pass an empty list.
        for (PlaybackStateCompat.CustomAction action : customActions) {
            builder.addCustomAction(action);
        }
        return builder.build();
    }

    public final ExoPlayer getPlayer() {
        Object value = this.lazyPlayer.getValue();
        // The first call builds the player through PlayerFactory. getClass forces a
        // NullPointerException if the factory produced null.
        value.getClass();
        return (ExoPlayer) value;
    }
}
