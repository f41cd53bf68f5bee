/*
 * Plays a video from a URI carried by the intent, inside a PlayerFragment placed in the activity's
 * content area. On the first creation in the process, it installs a new config builder, service
 * and HTTP client for networking, guarded by a companion flag. Until the privacy agreement is
 * recorded, it launches the privacy contract instead of opening anything. Each new intent sent to
 * the running activity repeats the open step. Key events go to the fragment's key bindings before
 * the default dispatch.
 */
package com.velvonor.file.explorer.media.video

import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import app.ui.BaseActivity
import com.velvonor.file.explorer.R
import d10.ImageLoader
import app.prefs.AppSettings
import androidx.activity.result.ActivityResultLauncher
import l60.ConfigFactory
import l70.RetrofitFactory
import my.NetworkConfig
import nb.ConfigBuilder
import ot.PlayerConstants
import lt.PlayerFragment
import ay.HttpClientHolder
import cy.PrivacyContract

class VideoPlayerActivity : BaseActivity() {

    private lateinit var privacyArLauncher: ActivityResultLauncher<Unit?>

    private var playerFragment: PlayerFragment? = null

    companion object {
        /**
         * Because this flag lives in the companion, the networking setup in onCreate runs once per
         * process rather than once per activity instance.
         */
        private var needsSetup = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        privacyArLauncher = registerForActivityResult(PrivacyContract()) {
            if (it) finish()
        }
        // Volume keys adjust media volume while this screen is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC

        if (needsSetup) {
            needsSetup = false
            val originalService = NetworkConfig.service

            val newBuilder = ConfigBuilder().apply {
                factory = ConfigFactory(11)
            }
            NetworkConfig.builder = newBuilder
            val timeouts = PlayerConstants.timeouts
            val newService = RetrofitFactory.create()
            NetworkConfig.service = newService
            val newHttpClient = HttpClientHolder.client
            ImageLoader.setHttpClient(newHttpClient)
        }

        if (!AppSettings.isPrivacyAgreed()) {
            if (savedInstanceState == null) {
                privacyArLauncher.launch(null)
            }
            return
        }
        openVideoFromIntent(savedInstanceState, intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openVideoFromIntent(null, intent)
    }

    private fun openVideoFromIntent(savedInstanceState: Bundle?, intent: Intent?) {
        // Reads the args_uri extra, using the typed getParcelableExtra overload from API 34, and
        // falls back to the intent's data. If neither is present, an error message is shown and
        // the activity closes.
        val videoUri: Uri? = (if (Build.VERSION.SDK_INT >= 34) {
            intent?.getParcelableExtra("args_uri", Uri::class.java)
        } else {
            intent?.getParcelableExtra<Uri>("args_uri")
        }) ?: intent?.getData()
        if (videoUri == null) {
            showMessage(this, R.string.invalid_uri_source)
            finish()
            return
        }
        // Only a fresh open builds a fragment. After recreation the fragment manager has already
        // restored it, so the existing one is looked up to keep playerFragment set for key
        // handling.
        if (savedInstanceState == null) {
            val ft = supportFragmentManager.beginTransaction()
            if (playerFragment == null) {
                playerFragment = PlayerFragment().also {
                    it.arguments = Bundle().apply { putParcelable("ARGS_URI", videoUri) }
                    ft.add(android.R.id.content, it)
                }
            } else {
                playerFragment = PlayerFragment().also {
                    it.arguments = Bundle().apply { putParcelable("ARGS_URI", videoUri) }
                    ft.replace(android.R.id.content, it)
                }
            }
            ft.commit()
        } else {
            playerFragment = supportFragmentManager.findFragmentById(android.R.id.content) as? PlayerFragment
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        var handled = false
        playerFragment?.apply {
            // Handle keys by key bindings, falling back to the default map
            keyBindings?.let { bindings ->
                val binding = bindings.primaryBindings.get(event.keyCode)
                    ?: bindings.fallbackBindings[event.keyCode]
                // An action of -1 matches both key down and key up; any other value fires only for
                // that action. Keys the binding leaves unhandled fall through to the default
                // dispatch.
                if (binding != null && (binding.action == -1 || binding.action == event.action)) {
                    handled = binding.handler(event)
                }
            }
        }

        if (handled) return true
        return super.dispatchKeyEvent(event)
    }
}
