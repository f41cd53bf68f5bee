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
import model.RootInfo;
import unnamed.ServiceOrigin;
import unnamed.a94;
import unnamed.bo0;
import unnamed.e81;
import unnamed.el3;
import unnamed.f2d;
import unnamed.gy2;
import unnamed.hwf;
import unnamed.i2;
import unnamed.ksg;
import unnamed.md7;
import unnamed.oz3;
import unnamed.pcf;
import unnamed.qb9;
import unnamed.t3e;
import unnamed.us2;
import unnamed.yoc;
import unnamed.zb9;

/**
 * Foreground service that hosts the downloader and observes its tasks to
 * manage the foreground notification.
 */
public final class DownloaderForegroundService extends Service implements DownloadListener {

    private static final int TIMEOUT_NOTIFICATION_ID = 20260711;

    public final gy2 scope =
            hwf.b(pcf.G(t3e.h(), el3.c));

    public static final gy2 sharedScope =
            hwf.b(pcf.G(t3e.h(), el3.c));

    public final AtomicInteger commandCount = new AtomicInteger();
    public final AtomicInteger updateCount = new AtomicInteger();

    // Written in onStartCommand and used when the foreground state is refreshed.
    public volatile int lastStartId;

    public yoc refreshJob;

    // Each Service instance gets its own id.
    public static final AtomicInteger idCounter = new AtomicInteger();
    public final int serviceId = idCounter.incrementAndGet();

    public final f2d
            managerLazy = new f2d(new oz3(2));

    public final DownloaderManager getManager() {
        return (DownloaderManager) managerLazy.getValue();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ksg.d.r();

        final Uri defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        final AudioAttributes audio = Notification.AUDIO_ATTRIBUTES_DEFAULT;
        final String channelName = getString(R.string.downloader_notification_channel_name);

        final zb9 nm = new zb9(this);
        final NotificationChannel channel;
        if (Build.VERSION.SDK_INT < 26) {
            channel = null;
        } else {
            channel = bo0.h("downloader_runtime", channelName, 2);
            bo0.t(channel);
            bo0.u(channel);
            bo0.y(channel);
            bo0.z(channel);
            bo0.i(channel);
            bo0.x(channel);
            bo0.A(channel);
            bo0.k(channel);
        }
        nm.b(channel);

        final FileApp app = FileApp.instance;
        final PendingIntent contentIntent =
                PendingIntent.getActivity(
                        this, 10000,
                        DocumentsActivity.buildIntent(this, null,
                                ((RootInfo) FileApp.app.contentNotifier.defaultRoot).rootId),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        final qb9 builder =
                new qb9(this, "downloader_runtime");
        builder.x.icon = android.R.drawable.stat_sys_download;
        builder.e = qb9.d(getString(R.string.app_name));
        builder.f = qb9.d(
                getString(R.string.downloader_status_downloading));
        builder.g = contentIntent;
        builder.g(Notification.FLAG_ONGOING_EVENT, true);
        builder.g(Notification.FLAG_ONLY_ALERT_ONCE, true);
        builder.r = Notification.CATEGORY_PROGRESS;
        final Notification notification = builder.c();

        startForeground(TIMEOUT_NOTIFICATION_ID, notification);

        DownloaderManager.addListener(getManager(), this);

        pcf.D(
                scope,
                null,
                null,
                new i2(DownloaderForegroundService.this, null, 24),
                3);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        updateCount.incrementAndGet();
        {
            final md7 prev = refreshJob;
            if (prev != null) {
                prev.d(null);
            }
        }

        final String actionName = intent != null ? intent.getStringExtra("extra_command_action") : null;
        final String targetTaskId = intent != null ? intent.getStringExtra("extra_task_id") : null;
        if (actionName != null && targetTaskId != null) {
            commandCount.incrementAndGet();
            pcf.D(
                    scope,
                    null,
                    null,
                    new us2(this, targetTaskId, actionName, null, 21),
                    3);
        } else {
            // Without a command only the foreground state is re-evaluated.
            refreshForeground(startId);
        }
        return START_NOT_STICKY;
    }

    public final void refreshForeground(int startId) {
        // Cancels any pending refresh and schedules a new one for this start id.
        int generation = updateCount.incrementAndGet();
        {
            final md7 prev = refreshJob;
            if (prev != null) prev.d(null);
        }
        refreshJob = pcf.D(
                scope,
                null,
                null,
                new a94(this, generation, startId, null, 0),
                3);
    }

    @Override
    public void onTaskChanged(DownloadTask state) {
        if (!(state.origin instanceof ServiceOrigin)) return;
        if (state.status != 20) {
            refreshForeground(lastStartId);
            return;
        }
        updateCount.incrementAndGet();
        {
            final md7 prev = refreshJob;
            if (prev != null) prev.d(null);
        }
    }

    @Override
    public void onTaskProgress(DownloadTask state) {
        if (state.origin instanceof ServiceOrigin && state.status == 20) {
            updateCount.incrementAndGet();
            {
                final md7 prev = refreshJob;
                if (prev != null) prev.d(null);
            }
        }
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        stopSelf();

        // Runs on the shared scope, which is not cancelled with this
        // service's scope in onDestroy.
        final int myServiceId = serviceId;
        pcf.D(
                sharedScope,
                null,
                null,
                new e81(myServiceId, DownloaderForegroundService.this, null),
                3);
    }

    @Override
    public void onDestroy() {
        getManager().listeners.remove(this);
        hwf.v(scope, null);
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
}
