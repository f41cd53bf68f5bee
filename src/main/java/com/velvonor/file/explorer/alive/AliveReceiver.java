/*
 * On any broadcast it tries to start CoreService, ignoring any exception, and then reports the
 * trigger to KeepAlive whether or not the start succeeded.
 */
package com.velvonor.file.explorer.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import keepalive.KeepAlive;

public class AliveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.startService(new Intent(context, CoreService.class));
        } catch (Exception e) {
            // Failing to start the service is ignored
        }
        KeepAlive.onTriggered();
    }
}
