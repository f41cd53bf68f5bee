/*
 * Receives a send or transfer intent, gathers its EXTRA_STREAM URIs into a ShareItems list for a
 * ShareViewModel, and shows a share sheet over them. The view model is built lazily from the
 * launching intent through collectShareItems, and handleIntent reads viewModel.uris, so it is
 * created while the intent is being checked. An intent without an accepted action or without a
 * stream extra makes the activity finish without showing anything.
 */
package com.velvonor.file.explorer.transfer

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import androidx.activity.viewModels
import app.ui.BaseActivity
import az.Compat
import cv.ShareItems
import ex.ShareSheetFragment
import fx.ShareViewModel
import java.util.Objects

class ShareDeviceActivity : BaseActivity() {
    /**
     * The factory is built from the activity's current intent the first time viewModel is read.
     */
    private val viewModel by viewModels<ShareViewModel> { collectShareItems(intent) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (handleIntent(intent)) {
            val fragmentManager = supportFragmentManager
            // The fragment manager restores a shown sheet after recreation, so looking it up by
            // tag keeps a second one from being added.
            val oldSheet = fragmentManager.findFragmentByTag("sheet")
            if (oldSheet == null) {
                ShareSheetFragment().show(fragmentManager, "sheet")
            }
        } else {
            finish()
        }
    }

    private fun handleIntent(intent: Intent): Boolean {
        val action = intent.action
        if (action.isNullOrBlank()) return false
        if (
            action == Intent.ACTION_SEND_MULTIPLE
            || action == Intent.ACTION_SEND
            || action == "com.example.file.explorer.Action.TRANSFER"
        ) {
            // A send intent that carries no stream, such as a text-only share, is rejected.
            if (!intent.hasExtra(Intent.EXTRA_STREAM)) {
                return false
            }

            // Reading viewModel.uris here forces the lazy view model to be created; the strings
            // are discarded.
            for (uri in viewModel.uris) {
                Objects.toString(uri)
            }
            return true
        }
        return false
    }

    companion object {
        private fun collectShareItems(intent: Intent): ShareItems {
            // Holds either a list or a single Uri until the single-item path wraps it into a list.
            var streams: Any? = null
            val action = intent.action
            if (!TextUtils.isEmpty(action)) {
                if (action == Intent.ACTION_SEND_MULTIPLE) {
                    streams =
                        if (Compat.atLeastTiramisu) {
                            intent.getParcelableArrayListExtra(
                                Intent.EXTRA_STREAM,
                                Uri::class.java
                            )
                        } else {
                            intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                        }
                } else if (action == "com.example.file.explorer.Action.TRANSFER") {
                    streams =
                        if (Compat.atLeastTiramisu) {
                            intent.getParcelableArrayListExtra(
                                Intent.EXTRA_STREAM,
                                Uri::class.java
                            )
                        } else {
                            intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                        }
                } else {
                    // Any other non-empty action is treated as a single share: one Uri becomes a
                    // one-item list, and a missing or non-Uri extra gives an empty list.
                    val sel: MutableList<Uri?> = ArrayList<Uri?>()
                    // The typed getParcelableExtra is used only from API 34, unlike the Compat
                    // check in the branches above.
                    val uri: Parcelable? = if (Build.VERSION.SDK_INT >= 34) {
                        intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                    } else {
                        intent.getParcelableExtra(Intent.EXTRA_STREAM)
                    }
                    if (uri is Uri) {
                        streams = uri
                    }
                    if (streams != null) {
                        sel.add(streams as Uri?)
                    }
                    streams = sel
                }
            }
            // A null result, from an empty action or an absent list extra, becomes an empty list.
            return ShareItems(
                1,
                if (streams != null) streams else emptyList<Uri>()
            )
        }
    }
}
