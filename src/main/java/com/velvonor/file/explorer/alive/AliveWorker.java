/*
 * Runs a repeating WorkManager job that reports to KeepAlive and then tries to start CoreService.
 * Call schedule to enqueue the job; WorkManager then calls doWork on a background thread each
 * period.
 */
package com.velvonor.file.explorer.alive;

import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.velvonor.file.explorer.FileApp;

import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import keepalive.KeepAlive;

public class AliveWorker extends Worker {

    public AliveWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void schedule(Context context) {
        // The 30-minute period is above WorkManager's 15-minute minimum for periodic work.
        WorkRequest.Builder builder = new PeriodicWorkRequest.Builder(AliveWorker.class, 30L, TimeUnit.MINUTES);
        builder.addTag("AliveWorker");
        WorkRequest request = builder.build();
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        Objects.requireNonNull(workManager);
        // Plain enqueue, not unique work, so each call to schedule adds another periodic job with
        // the same tag.
        workManager.enqueue(Collections.singletonList(request));
    }

    @Override
    public ListenableWorker.Result doWork() {
        Context context = FileApp.getAppContext();
        KeepAlive.onTriggered();
        try {
            context.startService(new Intent(context, CoreService.class));
        } catch (Exception e) {
            // Failing to start the service is ignored
        }
        // Returns success even if the service did not start, so WorkManager does not retry this
        // run.
        return new ListenableWorker.Result.Success();
    }
}
