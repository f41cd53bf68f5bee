package com.velvonor.module.apkx.installer.impl.rootless

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import androidx.compose.runtime.mutableStateMapOf
import java.io.File
import java.io.IOException

/**
 * Installs a package file through a PackageInstaller session (no root). The installer reports on
 * [ACTION_PI_EVENT], which [PiEventReceiver] receives: it asks the user through PiConfirmActivity
 * and records each session's final status in [results], which the install screen shows.
 */
object PiInstaller {
    const val ACTION_PI_EVENT = "com.velvonor.module.apkx.action.ACTION_PI_EVENT"

    /** Final status (PackageInstaller.STATUS_*, or -322 when the confirmation could not start) by session id. */
    @JvmField
    val results = mutableStateMapOf<Int, Int>()

    /** Writes apk into a new session and commits it; returns the session id. */
    @JvmStatic
    fun install(context: Context, apk: File): Int {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setSize(apk.length())
        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            try {
                apk.inputStream().use { input ->
                    session.openWrite("base.apk", 0, apk.length()).use { output ->
                        input.copyTo(output)
                        session.fsync(output)
                    }
                }
            } catch (e: IOException) {
                session.abandon()
                throw e
            }
            val event = Intent(ACTION_PI_EVENT)
                .setPackage(context.packageName)
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
            // The installer fills in the status (and the confirmation intent), so the intent is mutable.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0)
            session.commit(PendingIntent.getBroadcast(context, sessionId, event, flags).intentSender)
        }
        return sessionId
    }
}
