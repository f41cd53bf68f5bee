/*
 * Offers the audio filter only through a dialog; bindChips throws UnsupportedOperationException
 * because hasChips is false.
 */
package com.velvonor.file.explorer.directory.filter

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.credentials.playservices.controllers.GetRestoreCredential.b_2
import browser.FilterCallback
import browser.FilterHost
import model.DocumentInfo
import filter.AudioFilterDialog
import filter.FilterHandler
import o6.a_2
import o6.n0_2
import model.RootInfo

class AudioFilterHandler : FilterHandler {
  override fun isSupported(rootInfo: RootInfo) = rootInfo.isAudio()

  override fun hasDialog() = true

  override fun hasChips() = false

  override fun showDialog(
    context: Context,
    fm: n0_2,
    root: RootInfo,
    info: DocumentInfo?,
    callback: FilterCallback
  ) {
    // Without a current document there is no config to pass, so no dialog is shown.
    if (info == null) return
    // Drop a dialog left over from an earlier show.
    fm.D("AudioFilterDialog")?.also {
      val transaction = a_2(fm)
      transaction.k(it)
      transaction.h()
    }
    AudioFilterDialog().also { dialog ->
      val bundle = Bundle()
      // The dialog receives the current document's filter config under the "key.args_config"
      // argument key.
      bundle.putParcelable("key.args_config", info.extras.config)
      dialog.I0(bundle)
      fm.c0(
        "AudioFilterDialog.FragmentListener", dialog,
        b_2(root, info, callback, context)
      )
      dialog.T0("AudioFilterDialog", fm)
    }
  }

  /**
   * Callers are expected to check hasChips before calling this; this handler always throws.
   */
  override fun bindChips(
    group: ViewGroup,
    root: RootInfo,
    host: FilterHost,
    callback: FilterCallback
  ): Unit = throw UnsupportedOperationException()
}
