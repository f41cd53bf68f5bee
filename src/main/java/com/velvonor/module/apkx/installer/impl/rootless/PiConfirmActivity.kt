/*
 * Launches the installer confirmation intent carried in the "installer_intent" extra and finishes
 * once that activity returns. If the extra is missing, the activity finishes at once. If launching
 * throws, it broadcasts a status with the session id and sets resultReported. On a real finish
 * with no result reported yet, onDestroy passes the session id and the intent to d_2.O.
 */
package com.velvonor.module.apkx.installer.impl.rootless

import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.Bundle
import app.ui.BaseActivity
import contracts.IntentContract

class PiConfirmActivity : BaseActivity() {
    /**
     * Defaults to -1 when the launching intent carries no session id.
     */
    private val sessionId by lazy { intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1) }
    private val installerIntent by lazy { getInstallerIntent(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val st = installerIntent ?: run {
            finish()
            return
        }
        val launcher = registerForActivityResult(IntentContract(1, st)) {
            finish()
        }
        // Launches only on first creation; after recreation the newly registered launcher receives
        // the pending result instead of starting a second request.
        if (savedInstanceState == null) {
            try {
                launcher.launch(Unit)
            } catch (e: Exception) {
                val sessionId = sessionId
                val intent = Intent("com.example.module.apkx.action.ACTION_PI_EVENT").also {
                    it.putExtra(PackageInstaller.EXTRA_STATUS, -322)
                    it.putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                }
                sendBroadcast(intent)
                // Set so that onDestroy does not report this session a second time.
                resultReported = true
                finish()
            }
        }
    }

    var resultReported = false

    override fun onDestroy() {
        super.onDestroy()
        val installerIntent = installerIntent ?: return
        // A destroy caused by a configuration change is skipped; only a real finish with nothing
        // broadcast yet is reported.
        if (isFinishing && !resultReported) {
            com.bumptech.glide.d_2.O(this, sessionId, installerIntent)
        }
    }

    companion object {
        @JvmStatic
        fun getInstallerIntent(activity: PiConfirmActivity): Intent? {
            // From SDK 34 the class-checked overload is used; older releases use the deprecated
            // untyped lookup.
            return if (Build.VERSION.SDK_INT >= 34) {
                activity.intent.getParcelableExtra("installer_intent", Intent::class.java)
            } else {
                @Suppress("DEPRECATION")
                activity.intent.getParcelableExtra("installer_intent")
            }
        }
    }
}
