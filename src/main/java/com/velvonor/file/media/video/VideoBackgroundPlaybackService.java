/*
 * Runs a foreground service that keeps the current video controllable from a media notification
 * and a media session while it plays in the background. onCreate marks the service as running,
 * creates a low-importance channel on API 26 and later, opens and activates the session, publishes
 * its first state and then goes foreground. onStartCommand passes media-button intents to the
 * session, applies the notification's custom actions to VideoPlayerHolder.currentPlayer, refreshes
 * the thumbnail and rebuilds the notification. buildNotification and updateMediaSession both read
 * the current player and its queue each time they run, so they show whatever state it has at that
 * moment; updateNotification runs them in that order.
 */
package com.velvonor.file.media.video;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.session.MediaButtonReceiver;

import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import unnamed.BackgroundTasks;
import unnamed.CloseListener;
import unnamed.CollectionUtils;
import app.files.DrawableUtils;
import unnamed.MediaNotificationStyle;
import unnamed.MediaSessionCallBack;
import unnamed.MediaSessionWrapper;
import unnamed.MetadataBuilder;
import unnamed.NotificationAction;
import unnamed.NotificationBuilder;
import unnamed.NotificationChannelHelper;
import unnamed.NotificationHelper;
import unnamed.PlayerState;
import unnamed.SdkVersions;
import unnamed.SessionImpl;
import unnamed.ThumbnailLoadTask;
import unnamed.VideoItem;
import unnamed.VideoPlayer;
import unnamed.VideoPlayerHolder;
import unnamed.VideoPlayerRegistry;

public final class VideoBackgroundPlaybackService extends Service {

    public static final String ACTION_CLOSE = "video.background.close";
    public static final String ACTION_STOP = "video.background.stop";
    public static final String ACTION_SUFFIX_PlayPause = "video.background.playPause";
    public static final String ACTION_SUFFIX_PREVIOUS = "video.background.previous";
    public static final String ACTION_SUFFIX_NEXT = "video.background.next";
    private static final String CHANNEL_ID = "BdFileVideoPlaybackChannel";
    private static final int ID_FOREGROUND_NOTIFICATION = 12124;

    /**
     * Set to true in onCreate and to false in onDestroy; volatile so other threads read the latest
     * value without locking.
     */
    public static volatile boolean serviceRunning;
    public static volatile boolean serviceActive;

    /**
     * Created in onCreate; onDestroy checks it for null before cancelling.
     */
    public NotificationHelper notificationManager;
    public MediaSessionWrapper mediaSession;
    /**
     * Used as the notification's large icon; onStartCommand resets it to the default video
     * thumbnail whenever the media source changes.
     */
    public Bitmap thumbnail;
    /**
     * Source the thumbnail was last requested for; a start command with the same source leaves the
     * thumbnail alone and starts no new load.
     */
    public String currentMediaUri;

    /**
     * Returning null makes the service start-only; clients drive it with intents, not a binder.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        serviceActive = true;
        serviceRunning = true;
        notificationManager = new NotificationHelper(this);
        Uri defaultSound = Settings.System.DEFAULT_NOTIFICATION_URI;
        AudioAttributes defaultAudioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
        String channelName = getString(R.string.video_player_background_channel_name);
        NotificationChannel channel;
        // Before API 26 a null channel is passed on to createNotificationChannel.
        if (Build.VERSION.SDK_INT < 26) {
            channel = null;
        } else {
            channel = NotificationChannelHelper.createChannel(CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            NotificationChannelHelper.setDescription(channel);
            NotificationChannelHelper.setGroup(channel);
            NotificationChannelHelper.setShowBadge(channel);
            Uri channelSound = Settings.System.DEFAULT_NOTIFICATION_URI;
            AudioAttributes channelAudioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
            NotificationChannelHelper.setSound(channel);
            NotificationChannelHelper.enableLights(channel);
            NotificationChannelHelper.setLightColor(channel);
            NotificationChannelHelper.setVibrationPattern(channel);
            NotificationChannelHelper.enableVibration(channel);
        }
        // Must precede startForeground, since the foreground notification is built against
        // CHANNEL_ID.
        notificationManager.createNotificationChannel(channel);

        // Initialize MediaSession
        PendingIntent mediaButtonReceiver =
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE);
        // The receiver component and the play/pause PendingIntent route hardware media buttons
        // back to this session.
        mediaSession = new MediaSessionWrapper(this, "BdFileVideo",
                new ComponentName(this, MediaButtonReceiver.class),
                mediaButtonReceiver);
        // Handle media buttons and transport controls
        ((SessionImpl) mediaSession.impl).session.setFlags(3);
        mediaSession.setCallback(new MediaSessionCallBack(this), null);
        mediaSession.setActive(true);
        // Publishes state and metadata before the first notification is built, so the media style
        // links to a session that already has content.
        updateMediaSession();

        // When SdkVersions.isAtLeastQ holds, the media-playback foreground service type is
        // declared along with the notification.
        if (SdkVersions.isAtLeastQ) {
            startForeground(ID_FOREGROUND_NOTIFICATION, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(ID_FOREGROUND_NOTIFICATION, buildNotification());
        }
    }

    @Override
    public final void onDestroy() {
        // Flags are cleared first so that other code reading them stops treating the service as
        // live while teardown is still running.
        serviceActive = false;
        serviceRunning = false;
        if (notificationManager != null) {
            notificationManager.cancel(ID_FOREGROUND_NOTIFICATION, null);
        }
        // Release MediaSession
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        // STOP_FOREGROUND_REMOVE also removes the foreground notification along with the
        // foreground state.
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    /**
     * Every start returns START_NOT_STICKY, so the system does not recreate the service after
     * killing it; the notification's PendingIntents restart it with an action.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Handle MediaButton action
        MediaButtonReceiver.handleIntent(mediaSession, intent);

        String action = intent == null ? null : intent.getAction();
        if (action != null) {
            switch (action) {
                // Toggles play/pause: a playing player is paused by clearing play-when-ready on
                // its engine; otherwise play() is called.
                case ACTION_SUFFIX_PlayPause: {
                    var player = VideoPlayerHolder.currentPlayer;
                    if (player == null) break;
                    if (player.isPlaying()) {
                        player.engine.setPlayWhenReady(false);
                    } else {
                        player.play();
                    }
                    break;
                }
                case ACTION_SUFFIX_PREVIOUS: {
                    var player = VideoPlayerHolder.currentPlayer;
                    if (player == null) break;
                    // Previous and next run only when the queue reports a neighbour, so a stale
                    // notification button does nothing at either end of the queue.
                    if (player.queue.hasPrevious)
                        player.playPrevious();
                    break;
                }
                case ACTION_SUFFIX_NEXT: {
                    var player = VideoPlayerHolder.currentPlayer;
                    if (player == null) break;
                    if (player.queue.hasNext)
                        player.playNext(false, false);
                    break;
                }
                // Each registered close listener is invoked before the service stops itself. This
                // branch and ACTION_STOP return early and skip the thumbnail and notification
                // refresh below.
                case ACTION_CLOSE: {
                    for (CloseListener listener : (List<CloseListener>) CollectionUtils.toList(VideoPlayerRegistry.closeListeners)) {
                        listener.invoke();
                    }
                    stopSelf();
                    return Service.START_NOT_STICKY;
                }
                case ACTION_STOP: {
                    stopSelf();
                    return Service.START_NOT_STICKY;
                }
            }
        }
        // If player is not initialized, just stop the service
        VideoPlayer player = VideoPlayerHolder.currentPlayer;
        VideoItem item = player == null ? null : player.queue.currentItem;
        if (item == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        // Update thumbnail, preferring the metadata path over the item uri
        String uri = null;
        // The metadata path wins when it is non-empty; otherwise the item's uri is used. For
        // example, an empty path with a content uri selects the uri string.
        if (item.metadata != null && item.metadata.path != null && !item.metadata.path.isEmpty()) {
            uri = item.metadata.path;
        } else if (item.uri != null) {
            uri = item.uri.toString();
        }
        // With no usable source, the default thumbnail is shown. getDrawable may return null, and
        // then the large icon is null.
        if (uri == null || uri.isEmpty()) {
            currentMediaUri = null;
            Drawable drawable = getDrawable(R.drawable.player_default_video_thumb);
            thumbnail = drawable == null ? null : DrawableUtils.toBitmap(drawable);
        } else {
            if (!Objects.equals(currentMediaUri, uri)) {
                currentMediaUri = uri;
                // Show the default thumbnail while loading
                Drawable drawable = getDrawable(R.drawable.player_default_video_thumb);
                thumbnail = drawable == null ? null : DrawableUtils.toBitmap(drawable);
                // The default is set before the load task starts, so the notification built just
                // below never shows the previous video's thumbnail.
                BackgroundTasks.execute(new ThumbnailLoadTask(15, uri, this));
            }
        }
        updateNotification();
        return Service.START_NOT_STICKY;
    }

    /**
     * Builds the notification from the current player state. Controls appear in the order previous
     * (only with a previous item), play/pause, next (only with a next item), then close.
     */
    public final Notification buildNotification() {
        // Title
        var player = VideoPlayerHolder.currentPlayer;
        var item = player == null ? null : player.queue.currentItem;
        String title = item == null ? getString(R.string.player_video) : item.title;
        // Notification builder
        NotificationBuilder builder = new NotificationBuilder(this, CHANNEL_ID);
        builder.category = Notification.CATEGORY_TRANSPORT;
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        Notification template = builder.notification;
        // The small icon mirrors the play/pause action: pause while playing, play otherwise.
        template.icon = player != null && player.isPlaying() ? R.drawable.player_ic_pause : R.drawable.player_ic_play;
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = null;
        builder.subText = null;
        builder.color = 0xFF000000;
        // Only-alert-once keeps the repeated rebuilds from updateNotification from sounding again;
        // ongoing and not auto-cancel keep the notification from being dismissed by a tap.
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, false);
        builder.setLargeIcon(thumbnail);
        // Content intent
        Intent intent = VideoPlayerRegistry.intentFactory.createPlayerIntent(this, item);
        if (intent != null) {
            // FLAG_UPDATE_CURRENT with request code 0 makes each rebuild reuse one PendingIntent
            // and replace its extras with the current item's.
            builder.contentIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Actions
        var compactViewIndices = new ArrayList<Integer>();
        if (player != null && player.queue.hasPrevious) {
            builder.addAction(
                    new NotificationAction(
                            R.drawable.player_ic_prev,
                            getString(R.string.player_seek_to_prev),
                            createActionIntent(ACTION_SUFFIX_PREVIOUS)
                    )
            );
            // Each compact index is the list's size before the add, which equals the action's
            // position because these actions are added first. Example: no previous but a next item
            // gives actions [play/pause, next, close] and compact indices [0, 1], so close never
            // appears in the compact view.
            compactViewIndices.add(compactViewIndices.size());
        }
        builder.addAction(
                new NotificationAction(
                        player != null && player.isPlaying() ? R.drawable.player_ic_pause : R.drawable.player_ic_play,
                        getString(player != null && player.isPlaying() ? R.string.player_pause : R.string.player_play),
                        createActionIntent(ACTION_SUFFIX_PlayPause)
                )
        );
        compactViewIndices.add(compactViewIndices.size());
        if (player != null && player.queue.hasNext) {
            builder.addAction(
                    new NotificationAction(
                            R.drawable.player_ic_next,
                            getString(R.string.player_seek_to_next),
                            createActionIntent(ACTION_SUFFIX_NEXT)
                    )
            );
            compactViewIndices.add(compactViewIndices.size());
        }
        builder.addAction(
                new NotificationAction(
                        R.drawable.player_ic_close,
                        getString(R.string.media_close),
                        createActionIntent(ACTION_CLOSE)
                )
        );
        // Media style
        MediaSessionWrapper session = this.mediaSession;
        // The media style and delete intent are attached only when a session exists; onCreate
        // opens the session before its first call here.
        if (session != null) {
            MediaNotificationStyle mediaStyle = new MediaNotificationStyle();
            mediaStyle.sessionToken = ((SessionImpl) session.impl).token;
            int[] compactActions = CollectionUtils.toIntArray(compactViewIndices);
            mediaStyle.compactViewActions = Arrays.copyOf(compactActions, compactActions.length);
            builder.setStyle(mediaStyle);

            // Dismissing the notification sends a stop media-button event to the session.
            template.deleteIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                    PlaybackStateCompat.ACTION_STOP);
        }
        return builder.build();
    }

    /**
     * Makes a service PendingIntent that restarts this service with the given action. Each action
     * gets its own request code from its string hash, and FLAG_IMMUTABLE prevents senders from
     * altering the intent.
     */
    public final PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(this, VideoBackgroundPlaybackService.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(this, action.hashCode(), intent,
                PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * The session is updated before the notification is posted so both show the same state. Any
     * exception, such as one thrown while building, is swallowed and the previous notification
     * stays posted.
     */
    public final void updateNotification() {
        try {
            updateMediaSession();
            notificationManager.notify(null, ID_FOREGROUND_NOTIFICATION, buildNotification());
        } catch (Exception ignored) {
            // Failures while refreshing the notification are ignored
        }
    }

    public final void updateMediaSession() {
        if (mediaSession == null) return;
        // Title
        var player = VideoPlayerHolder.currentPlayer;
        var item = player == null ? null : player.queue.currentItem;
        String title = item == null ? null : item.title;
        if (title == null) {
            title = getString(R.string.player_video);
        }
        // State
        int state;
        // State rules: no player means stopped; playing means playing; an ended player, or one
        // that is prepared and not idle, counts as paused; anything else is reported as buffering.
        if (player == null) {
            state = PlaybackStateCompat.STATE_STOPPED;
        } else if (player.isPlaying()) {
            state = PlaybackStateCompat.STATE_PLAYING;
        } else if (player.isEnded() || (player.engine.isPrepared()
                && player.engine.getState() != PlayerState.IDLE)) {
            state = PlaybackStateCompat.STATE_PAUSED;
        } else {
            state = PlaybackStateCompat.STATE_BUFFERING;
        }
        // Duration & Position
        long duration;
        long engineDuration = player == null ? 0L : player.engine.getDuration();
        // Duration falls back from a positive engine duration to the item's metadata duration,
        // whatever its value, and then to -1 when there is no metadata.
        if (engineDuration > 0) {
            duration = engineDuration;
        } else if (item != null && item.metadata != null) {
            duration = item.metadata.duration;
        } else {
            duration = -1L;
        }
        // An ended player reports its full duration as its position. Example: ended, engine
        // duration 0, metadata 90000 gives duration 90000 and position 90000. If both durations
        // are 0 or below, the engine's value is used and then clamped to 0.
        long position = player == null ? 0 :
                (player.isEnded() && duration > 0) ?
                        duration :
                        (player.isEnded() ? player.engine.getDuration() : player.engine.getPosition());
        if (position < 0) position = 0;
        // Speed is 0 when not playing, so controllers that project position forward from the
        // update time keep the bar still while paused.
        var speed = player != null && player.isPlaying() ? 1.0f : 0.0f;
        // Media session actions
        long actions;
        // Play, pause, play/pause and stop are always offered; skip actions are added only when
        // the queue has a neighbour, matching the notification's buttons.
        actions = PlaybackStateCompat.ACTION_PLAY_PAUSE;
        actions |= PlaybackStateCompat.ACTION_PLAY;
        actions |= PlaybackStateCompat.ACTION_PAUSE;
        actions |= PlaybackStateCompat.ACTION_STOP;
        actions |= player != null && player.queue.hasPrevious
                ? PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS : 0;
        actions |= player != null && player.queue.hasNext
                ? PlaybackStateCompat.ACTION_SKIP_TO_NEXT : 0;
        // Media session Playback state
        mediaSession.setPlaybackState(
                new PlaybackStateCompat(
                        state,
                        position,
                        0,
                        speed,
                        actions,
                        0,
                        null,
                        SystemClock.elapsedRealtime(),
                        new ArrayList<>(),
                        -1,
                        null
                )
        );
        // Media session metadata
        MetadataBuilder metadata = new MetadataBuilder(26);
        metadata.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item == null ? null : item.getMediaId());
        metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, null);
        metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, null);
        metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title);
        metadata.putDuration(duration);
        metadata.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI,
                item == null || item.uri == null ? null : item.uri.toString());
        // The title goes into both the title and display-title keys, so controllers that read
        // either key show the same text.
        mediaSession.setMetadata(new MediaMetadataCompat((Bundle) metadata.bundle));
        // Media session Content intent
        Intent intent = VideoPlayerRegistry.intentFactory.createPlayerIntent(this, item);
        // Uses request code 0 with no update flag, so an existing PendingIntent for an equal
        // intent keeps its original extras.
        if (intent != null) {
            ((SessionImpl) mediaSession.impl).session.setSessionActivity(
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
    }
}
