/*
 * Offers the recent-files filter as a dialog and as chips. showDialog removes any
 * RecentFilterDialog still registered under its tag, then shows a new one carrying the current
 * document's extras.config and registers a FilterResultListener with the dialog as lifecycle
 * owner. bindChips finds or inflates the chip layout and caches its binding in the ChipGroup's
 * tag, so later calls reuse the views. It then checks the chip named by the "type" query parameter
 * of the current document's derivedUri and attaches the listener last.
 */
package com.velvonor.file.explorer.directory.filter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import browser.FilterCallback
import browser.FilterHost
import callbacks.RecentChipListener
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.velvonor.file.explorer.R
import model.DocumentInfo
import databinding.FilterRecentChipsBinding
import filter.FilterHandler
import filter.FilterResultListener
import filter.RecentFilterDialog
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.FragmentManager
import model.RootInfo
import android.view.View
import androidx.viewbinding.ViewBindings

class RecentFilterHandler : FilterHandler {
  override fun isSupported(rootInfo: RootInfo) = rootInfo.isRecent()

  override fun hasDialog() = true

  override fun hasChips() = true

  override fun showDialog(
    context: Context,
    fm: FragmentManager,
    root: RootInfo,
    info: DocumentInfo?,
    callback: FilterCallback
  ) {
    // Nothing is shown when there is no current document or when fm.isStateSaved is true.
    if (info == null || fm.isStateSaved) return
    // Drop a dialog left over from an earlier show.
    fm.findFragmentByTag("RecentFilterDialog")?.also {
      // commitNow removes the old dialog synchronously, so it is gone before the new one is added
      // under the same tag.
      val transaction: FragmentTransaction = fm.beginTransaction()
      transaction.remove(it)
      transaction.commitNow()
    }
    RecentFilterDialog().also { dialog ->
      val bundle = Bundle()
      bundle.putParcelable("key.args_config", info.extras.config)
      dialog.arguments = bundle
      // With the dialog as lifecycle owner, this listener is removed once the dialog is destroyed,
      // so each show registers its own.
      fm.setFragmentResultListener(
        "RecentFilterDialog.FragmentListener", dialog,
        FilterResultListener(info, callback, 1)
      )
      // The tag given here is the one looked up above, which lets a later call find and remove
      // this dialog.
      dialog.show(fm, "RecentFilterDialog")
    }
  }

  override fun bindChips(
    group: ViewGroup,
    root: RootInfo,
    host: FilterHost,
    callback: FilterCallback
  ) {
    // The listener is built before the current-document check; with no currentInfo the group is
    // left as it was.
    val listener = RecentChipListener(27, host, callback)
    val info = host.actionHandler.currentInfo ?: return
    val binding: FilterRecentChipsBinding
    // Reuse the chips already in the group, else inflate and bind them.
    if (group.childCount == 0 || group.getChildAt(0).tag !is FilterRecentChipsBinding) {
      // Any other filter's views are cleared, so the inflated ChipGroup sits at child 0, where the
      // reuse test looks.
      group.removeAllViews()
      val view = LayoutInflater.from(group.context).inflate(R.layout.filter_recent_chips, group, false)
      group.addView(view)
      binding = run bind@{
        // missingId is set before each lookup, in the order apk, archive, audio, documents,
        // images, type_others, videos, so the exception names the first absent chip.
        var missingId = R.id.chip_apk
        val apk = ViewBindings.findChildViewById<View>(view, R.id.chip_apk) as Chip?
        if (apk != null) {
          missingId = R.id.chip_archive
          val archive = ViewBindings.findChildViewById<View>(view, R.id.chip_archive) as Chip?
          if (archive != null) {
            missingId = R.id.chip_audio
            val audio = ViewBindings.findChildViewById<View>(view, R.id.chip_audio) as Chip?
            if (audio != null) {
              missingId = R.id.chip_documents
              val documents = ViewBindings.findChildViewById<View>(view, R.id.chip_documents) as Chip?
              if (documents != null) {
                missingId = R.id.chip_images
                val images = ViewBindings.findChildViewById<View>(view, R.id.chip_images) as Chip?
                if (images != null) {
                  missingId = R.id.chip_type_others
                  val typeOthers = ViewBindings.findChildViewById<View>(view, R.id.chip_type_others) as Chip?
                  if (typeOthers != null) {
                    missingId = R.id.chip_videos
                    val videos = ViewBindings.findChildViewById<View>(view, R.id.chip_videos) as Chip?
                    if (videos != null) {
                      val chipGroup = view as ChipGroup
                      val created = FilterRecentChipsBinding(
                        chipGroup, apk, archive, audio, documents, images, typeOthers, videos
                      )
                      // The next bindChips call reads this tag to skip inflation and these
                      // lookups.
                      chipGroup.tag = created
                      return@bind created
                    }
                  }
                }
              }
            }
          }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
      }
    } else {
      binding = group.getChildAt(0).tag as FilterRecentChipsBinding
    }
    val chipGroup = binding.root
    val type = info.derivedUri?.getQueryParameter("type")
    if (type == null) {
      chipGroup.clearCheck()
    } else {
      // The type is matched as a word, e.g. "doc" checks the documents chip and "image" the images
      // chip; an unknown word clears every chip.
      when (type) {
        "archive" -> chipGroup.check(binding.archive.id)
        "apk" -> chipGroup.check(binding.apk.id)
        "doc" -> chipGroup.check(binding.documents.id)
        "audio" -> chipGroup.check(binding.audio.id)
        "image" -> chipGroup.check(binding.images.id)
        "other" -> chipGroup.check(binding.typeOthers.id)
        "video" -> chipGroup.check(binding.videos.id)
        else -> chipGroup.clearCheck()
      }
    }
    // The listener is set after the check state, so it is not called for the selection made above.
    chipGroup.setOnCheckedChangeListener(listener)
  }
}
