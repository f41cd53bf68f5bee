package com.velvonor.file.explorer.media.audio

import android.os.Bundle
import ar.ComposeBaseActivity
import cy.PickContract
import d.enableEdgeToEdge
import e.setContent
import app.prefs.AppSettings
import h.ActivityLauncher

class MusicActivity : ComposeBaseActivity() {

    private lateinit var privacyArLauncher: ActivityLauncher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the privacy check's early return, because a result launcher must be
        // registered during onCreate. A true result closes the player.
        privacyArLauncher = registerForActivityResult(PickContract(15)) {
            if (it) finish()
        }
        enableEdgeToEdge()

        if (!AppSettings.isPrivacyAgreed()) {
            // Only on first creation; after recreation the re-registered launcher receives the
            // pending result instead.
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
