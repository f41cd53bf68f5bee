/*
 * Shows the music screen in Compose only once the privacy agreement is recorded. Until then it
 * launches the privacy contract instead, and a true result from that contract closes the activity.
 */
package com.velvonor.file.explorer.media.audio

import android.os.Bundle
import app.ui.BaseActivity
import cy.PrivacyContract
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import app.prefs.AppSettings
import androidx.activity.result.ActivityResultLauncher

class MusicActivity : BaseActivity() {

    private lateinit var privacyArLauncher: ActivityResultLauncher<Unit?>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        privacyArLauncher = registerForActivityResult(PrivacyContract()) {
            if (it) finish()
        }
        enableEdgeToEdge()

        if (!AppSettings.isPrivacyAgreed()) {
            // Launching only on a fresh start keeps recreation, such as rotation, from opening the
            // privacy screen again. The early return leaves the content unset.
            if (savedInstanceState == null) {
                privacyArLauncher.launch(null)
            }
            return
        }

        setContent {
            MusicActivityUi(this@MusicActivity)
        }
    }
}
