package com.velvonor.file.explorer.alive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's core background service, started by the keep-alive triggers (AliveWorker,
 * AliveReceiver) so the app's process stays up; the system restarts it when it is killed.
 */
public class CoreService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
