/*
 * Opens the document passed as the launching intent's data, loading it on the IO dispatcher behind
 * a loading dialog. onCreate registers a privacy-consent launcher, then either loads at once or
 * launches the consent screen. loadDocument checks the URI, shows the dialog only if none is
 * tagged, and hands the work to DocumentLoader.
 */
package com.velvonor.file.explorer.document_reader

import docreader.DocumentReader

import app.explorer.core.common.base.CommonLoadingDialog

import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.LifecycleCoroutineScope

import app.prefs.AppSettings
import contracts.AppResultContract

import androidx.activity.result.ActivityResultLauncher

import app.ui.BaseActivity


/**
 * Document Reader Activity
 * Opens the document passed as the data of the launching intent.
 */
class DocumentReaderActivity : BaseActivity() {

    lateinit var privacyArLauncher: ActivityResultLauncher<Any?>
    lateinit var reader: DocumentReader

    companion object {
        const val CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is registered on every onCreate, as result launchers must be before the activity
        // starts, and its callback loads whatever result comes back.
        privacyArLauncher = registerForActivityResult(
            AppResultContract(14)
        ) { _ ->
            loadDocument()
        }

        if (AppSettings.isPrivacyAgreed()) {
            loadDocument()
        } else if (savedInstanceState == null) {
            // Privacy terms not accepted yet: ask first, the result callback continues loading
            privacyArLauncher.launch(null)
        }
    }

    fun loadDocument() {
        val intent: Intent? = intent
        val uri: Uri? = intent?.data
        if (uri == null) {
            Toast.makeText(this, 2131887221, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val fragmentManager: FragmentManager = supportFragmentManager
        // If a fragment is already tagged CommonLoadingDialog, a second dialog is not shown.
        val existingFragment = fragmentManager.findFragmentByTag("CommonLoadingDialog")
        if (existingFragment == null) {
            CommonLoadingDialog.show(this, null)
        }

        val scope: LifecycleCoroutineScope = lifecycleScope
        val dispatchers: Dispatchers = Dispatchers
        // lifecycleScope cancels this load when the activity is destroyed.
        scope.launch(dispatchers.IO) { DocumentLoader(uri, this@DocumentReaderActivity).load() }
    }

    override fun onPause() {
        super.onPause()
        // Pausing before reader is assigned would otherwise throw
        // UninitializedPropertyAccessException.
        if (::reader.isInitialized) reader.onPause()
    }
}
