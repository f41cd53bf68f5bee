package com.velvonor.module.apkx.installer.impl.rootless

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build

/**
 * Receives the installer's reports on a session ([PiInstaller.ACTION_PI_EVENT]): one that needs the
 * user starts PiConfirmActivity with the installer's confirmation intent; any other is the session's
 * final status.
 */
class PiEventReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
        // The installer names the status; its plain callback without one reports a finished session.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            val confirm = if (Build.VERSION.SDK_INT >= 33) {
                intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(Intent.EXTRA_INTENT)
            }
            context.startActivity(
                Intent(context, PiConfirmActivity::class.java)
                    .putExtra("installer_intent", confirm)
                    .putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } else {
            PiInstaller.results[sessionId] = status
        }
    }
}
