package com.velvonor.file.explorer.document_reader

import Gc.a_2

import Oc.i_2

import Vh.C_2
import Vh.M_2

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.j0_2
import androidx.lifecycle.T_2
import androidx.lifecycle.r_2

import ci.d_2
import ci.e_2

import h.j_2

import ic.c_2

import yc.k_2

/**
 * Document Reader Activity
 * Opens the document passed as the data of the launching intent.
 */
class DocumentReaderActivity : c_2() {

    lateinit var privacyArLauncher: j_2
    lateinit var reader: a_2

    companion object {
        const val CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered on every create, so a pending result still arrives after recreation.
        privacyArLauncher = registerForActivityResult(
            Bd.j_2(6)
        ) { _ ->
            loadDocument()
        } as j_2

        // With saved state the request is not launched again, avoiding a duplicate prompt.
        if (Cd.c_2.k()) {
            loadDocument()
        } else if (savedInstanceState == null) {
            // Privacy terms not accepted yet: ask first, the result callback continues loading
            privacyArLauncher.a(null)
        }
    }

    fun loadDocument() {
        val intent: Intent? = intent
        val uri: Uri? = intent?.data
        // With no data Uri there is nothing to open, so the activity closes.
        if (uri == null) {
            ic.a_2.D(this, 2131887221)
            finish()
            return
        }

        val fragmentManager: j0_2 = t()
        val existingFragment = fragmentManager.D("CommonLoadingDialog")
        // The tag check stops a second loading dialog when loading runs again.
        if (existingFragment == null) {
            k_2.q.f(this, null)
        }

        val scope: r_2 = T_2.h(this)
        val dispatchers: e_2 = M_2.a
        C_2.w(scope, d_2.c, null, i_2(uri, this, null), 2)
    }

    override fun onPause() {
        super.onPause()
        nc.c_2.b(O0.l(2, this))
    }
}
