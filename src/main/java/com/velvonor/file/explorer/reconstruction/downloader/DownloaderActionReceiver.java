/*
 * Receives downloader action broadcasts, reads the task id from the extras, and does the work on a
 * coroutine while the broadcast is held open with goAsync. dispatchAction maps each action string
 * to a DownloaderManager call for a task: pause, cancel, or resume, where retry is also treated as
 * resume.
 */
package com.velvonor.file.explorer.reconstruction.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.DownloadTask;
import unnamed.DownloaderManager;
import unnamed.el3;
import unnamed.hwf;
import unnamed.pcf;
import unnamed.qb;
import unnamed.t3e;
import unnamed.ywd;

/**
 * Handles the downloader action broadcasts (pause, retry, cancel, resume)
 * for the task id carried in the intent.
 */
public final class DownloaderActionReceiver extends BroadcastReceiver {

    /**
     * Returns the manager call's result for that action. Any other action string returns ywd.a and
     * does not touch the manager.
     */
    public static Object dispatchAction(
            DownloaderManager manager, DownloadTask state, String action, qb continuation) {
        switch (action) {
            case "com.velvonor.file.explorer.action.downloader.ACTION_PAUSE":
                return manager.pause(state, continuation);
            case "com.velvonor.file.explorer.action.downloader.ACTION_CANCEL":
                return manager.cancel(state, continuation);
            case "com.velvonor.file.explorer.action.downloader.ACTION_RETRY":
            case "com.velvonor.file.explorer.action.downloader.ACTION_RESUME":
                return manager.resume(state, continuation);
            default:
                return ywd.a;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String taskId = intent.getStringExtra("extra_task_id");
        // A broadcast without a task id or an action is dropped before goAsync, so no pending
        // result is left open.
        if (taskId == null) return;
        final String action = intent.getAction();
        if (action == null) return;

        // The application context outlives this receiver, so it is what gets passed into the
        // coroutine along with the task id, action, receiver and pending result.
        final Context appContext = context.getApplicationContext();
        final PendingResult pendingResult = goAsync();
        // goAsync keeps the broadcast alive while the action runs on a
        // background coroutine.
        pcf.D(
                hwf.b(pcf.G(t3e.h(), el3.c)),
                null,
                null,
                new qb(taskId, appContext, action, DownloaderActionReceiver.this, pendingResult, null),
                3);
    }
}
