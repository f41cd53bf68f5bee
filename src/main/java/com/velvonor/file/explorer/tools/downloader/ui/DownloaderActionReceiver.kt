/*
 * Turns broadcast intents into download control calls. It reads a DownloadInfo parcel from the
 * "extra_download_info" extra and, when both that parcel and an action are present, maps the
 * action to pause, resume or cancel on the Downloader singleton. Each call runs on a new IO
 * coroutine, so onReceive returns at once. Retry and resume share the resume call, and
 * unrecognized actions are ignored.
 */
package com.velvonor.file.explorer.tools.downloader.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import download.DownloadInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloaderActionReceiver : BroadcastReceiver() {

    @SuppressLint("InlinedApi")
    override fun onReceive(context: Context, intent: Intent) {
        // The typed getParcelableExtra overload is used from API 34 on; older releases fall back
        // to the deprecated untyped overload.
        val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent.getParcelableExtra("extra_download_info", DownloadInfo::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<DownloadInfo>("extra_download_info")
        } ?: return

        val action = intent.action ?: return

        when (action) {
            "com.velvonor.file.explorer.action.downloader.ACTION_PAUSE" -> {
                CoroutineScope(Dispatchers.IO).launch {
                    Downloader.getInstance().pause(info)
                }
            }

            "com.velvonor.file.explorer.action.downloader.ACTION_RETRY",
            "com.velvonor.file.explorer.action.downloader.ACTION_RESUME" -> {
                CoroutineScope(Dispatchers.IO).launch {
                    Downloader.getInstance().resume(info)
                }
            }

            "com.velvonor.file.explorer.action.downloader.ACTION_CANCEL" -> {
                CoroutineScope(Dispatchers.IO).launch {
                    Downloader.getInstance().cancel(info)
                }
            }
        }
    }
}
