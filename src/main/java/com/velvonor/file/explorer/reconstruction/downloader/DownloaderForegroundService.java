/*
 * Runs the downloader as a foreground service. onCreate posts an ongoing low-importance progress
 * notification, registers the service as a listener on the lazily built DownloaderManager, and
 * starts a coroutine on the service's IO scope. Starts that carry a command and a task id launch
 * that command on the scope; other starts, and changes to ServiceOrigin tasks whose status is not
 * 20, go through refreshForeground. refreshForeground replaces the single pending refresh job and
 * tags it with a generation taken from updateCount. onDestroy unregisters the listener, cancels
 * the scope and removes the notification.
 */
package com.velvonor.file.explorer.reconstruction.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.DownloadListener;
import unnamed.DownloadTask;
import unnamed.DownloaderManager;
import unnamed.ServiceOrigin;
import unnamed.a94;
import androidx.core.app.NotificationCompat;
import unnamed.e81;
import kotlinx.coroutines.Dispatchers;
import kotlin.Lazy;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import unnamed.i2;
import kotlin.LazyKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.oz3;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.SupervisorKt;
import unnamed.us2;
import kotlinx.coroutines.Job;
import androidx.core.app.NotificationManagerCompat;

/**
 * Foreground service that hosts the downloader and observes its tasks to
 * manage the foreground notification.
 */
public final class DownloaderForegroundService extends Service implements DownloadListener {

    /**
     * Id of the notification passed to startForeground in onCreate.
     */
    private static final int TIMEOUT_NOTIFICATION_ID = 20260711;

    /**
     * The SupervisorJob keeps one failing child coroutine from cancelling the others. This scope
     * is cancelled in onDestroy.
     */
    public final CoroutineScope scope =
            CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));

    /**
     * Static, so it is shared by every instance of the service and is never cancelled by this
     * class.
     */
    public static final CoroutineScope sharedScope =
            CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));

    /**
     * Counts the commands launched from onStartCommand.
     */
    public final AtomicInteger commandCount = new AtomicInteger();
    /**
     * Generation counter: each refresh, command start and status-20 task event increments it,
     * which marks any earlier refresh as stale.
     */
    public final AtomicInteger updateCount = new AtomicInteger();

    // Written in onStartCommand and used when the foreground state is refreshed.
    public volatile int lastStartId;

    /**
     * Holds the most recent refresh launch. It is cancelled before it is replaced or when a
     * status-20 task event arrives.
     */
    public Job refreshJob;

    // Each Service instance gets its own id.
    public static final AtomicInteger idCounter = new AtomicInteger();
    /**
     * The first instance gets 1, the next one gets 2, and so on, because the counter is static.
     */
    public final int serviceId = idCounter.incrementAndGet();

    /**
     * The manager is created on the first call to getManager and then reused for the life of this
     * instance.
     */
    public final Lazy
            managerLazy = LazyKt.lazy(new oz3(2));

    public final DownloaderManager getManager() {
        return (DownloaderManager) managerLazy.getValue();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind. The service is only used through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final Uri defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        final AudioAttributes audio = Notification.AUDIO_ATTRIBUTES_DEFAULT;
        final String channelName = getString(R.string.downloader_notification_channel_name);

        final NotificationManagerCompat nm = NotificationManagerCompat.from(this);
        final NotificationChannel channel;
        // Notification channels exist only from API 26. On older versions no channel is built.
        if (Build.VERSION.SDK_INT < 26) {
            channel = null;
        } else {
            // Importance 2 is IMPORTANCE_LOW, so the notification stays silent even though a sound
            // is set on the channel.
            channel = new NotificationChannel("downloader_runtime", channelName, 2);
            channel.setDescription(null);
            channel.setGroup(null);
            channel.setShowBadge(true);
            channel.setSound(defaultSoundUri, audio);
            channel.enableLights(false);
            channel.setLightColor(0);
            channel.setVibrationPattern(null);
            channel.enableVibration(false);
        }
        nm.createNotificationChannel(channel);

        final FileApp app = FileApp.instance;
        // Tapping the notification opens DocumentsActivity at the default root.
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 10000 take the new
        // extras, and FLAG_IMMUTABLE stops other apps from changing it.
        final PendingIntent contentIntent =
                PendingIntent.getActivity(
                        this, 10000,
                        DocumentsActivity.buildIntent(this, null,
                                FileApp.app.contentNotifier.defaultRoot.rootId),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "downloader_runtime");
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(
                getString(R.string.downloader_status_downloading));
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setCategory(Notification.CATEGORY_PROGRESS);
        final Notification notification = builder.build();

        // This is called directly in onCreate because a service started as a foreground service
        // must call startForeground quickly, or the system stops the app.
        startForeground(TIMEOUT_NOTIFICATION_ID, notification);

        // Registers after the service is in the foreground, so task callbacks can only arrive once
        // the notification exists.
        DownloaderManager.addListener(getManager(), this);

        BuildersKt.launch(
                scope,
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new i2(DownloaderForegroundService.this, null, 24));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored so that task callbacks, which have no start id of their own, can refresh with the
        // latest one.
        lastStartId = startId;
        // Bumping the generation and cancelling refreshJob invalidates any refresh scheduled
        // before this start.
        updateCount.incrementAndGet();
        {
            final Job prev = refreshJob;
            if (prev != null) {
                prev.cancel(null);
            }
        }

        final String actionName = intent != null ? intent.getStringExtra("extra_command_action") : null;
        final String targetTaskId = intent != null ? intent.getStringExtra("extra_task_id") : null;
        // A command needs both the action and the task id. Otherwise the start only re-evaluates
        // the foreground state.
        if (actionName != null && targetTaskId != null) {
            commandCount.incrementAndGet();
            BuildersKt.launch(
                    scope,
                    EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT,
                    new us2(this, targetTaskId, actionName, null, 21));
        } else {
            // Without a command only the foreground state is re-evaluated.
            refreshForeground(startId);
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated with a null
        // intent.
        return START_NOT_STICKY;
    }

    /**
     * Example: if updateCount is 4, this refresh gets generation 5; a later onTaskProgress for a
     * status-20 task raises the count to 6 and cancels this job. The a94 block receives both the
     * generation and the start id.
     */
    public final void refreshForeground(int startId) {
        // Cancels any pending refresh and schedules a new one for this start id.
        int generation = updateCount.incrementAndGet();
        {
            final Job prev = refreshJob;
            if (prev != null) prev.cancel(null);
        }
        refreshJob = BuildersKt.launch(
                scope,
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new a94(this, generation, startId, null, 0));
    }

    @Override
    public void onTaskChanged(DownloadTask state) {
        // Only tasks whose origin is a ServiceOrigin affect the foreground state.
        if (!(state.origin instanceof ServiceOrigin)) return;
        // A status other than 20 triggers a refresh with the last known start id. Status 20 only
        // invalidates the pending refresh.
        if (state.status != 20) {
            refreshForeground(lastStartId);
            return;
        }
        updateCount.incrementAndGet();
        {
            final Job prev = refreshJob;
            if (prev != null) prev.cancel(null);
        }
    }

    @Override
    public void onTaskProgress(DownloadTask state) {
        // Progress events act only for ServiceOrigin tasks with status 20, and then only
        // invalidate the pending refresh without scheduling a new one.
        if (state.origin instanceof ServiceOrigin && state.status == 20) {
            updateCount.incrementAndGet();
            {
                final Job prev = refreshJob;
                if (prev != null) prev.cancel(null);
            }
        }
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        // Called from API 35 when the foreground service type's time limit runs out. The service
        // stops itself, and follow-up work runs in e81 with this instance's serviceId.
        stopSelf();

        // Runs on the shared scope, which is not cancelled with this
        // service's scope in onDestroy.
        final int myServiceId = serviceId;
        BuildersKt.launch(
                sharedScope,
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new e81(myServiceId, DownloaderForegroundService.this, null));
    }

    @Override
    public void onDestroy() {
        // The listener is removed before the scope is cancelled, so a late task callback cannot
        // launch a refresh on a scope that is already cancelled.
        getManager().listeners.remove(this);
        CoroutineScopeKt.cancel(scope, null);
        // STOP_FOREGROUND_REMOVE also removes the foreground notification.
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
}
