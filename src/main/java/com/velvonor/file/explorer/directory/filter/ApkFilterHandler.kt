/*
 * Supplies the APK filter as a row of chips with no dialog, so showDialog does nothing because
 * hasDialog is false. bindChips finds or inflates the chip layout and keeps its binding in the
 * ChipGroup's tag, so a later call on the same group reuses the views. It then checks the chip
 * that matches the numeric "type" query parameter of the current document's derivedUri, and
 * attaches the listener last.
 */
package com.velvonor.file.explorer.directory.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import browser.FilterCallback
import browser.FilterHost
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.velvonor.file.explorer.R
import model.DocumentInfo
import databinding.FilterApkChipsBinding
import filter.FilterHandler
import handlers.ApkChipListener
import androidx.fragment.app.FragmentManager
import model.RootInfo
import android.view.View
import androidx.viewbinding.ViewBindings

class ApkFilterHandler : FilterHandler {
  override fun isSupported(rootInfo: RootInfo) = rootInfo.isApk()

  override fun hasDialog() = false

  override fun hasChips() = true

  override fun showDialog(
    context: Context,
    fm: FragmentManager,
    root: RootInfo,
    info: DocumentInfo?,
    callback: FilterCallback
  ) = Unit

  override fun bindChips(
    group: ViewGroup,
    root: RootInfo,
    host: FilterHost,
    callback: FilterCallback
  ) {
    // The listener is built before the current-document check; when currentInfo is null nothing is
    // bound and the group is left as it was.
    val listener = ApkChipListener(host, callback, false, 25)
    val info = host.actionHandler.currentInfo ?: return
    val binding: FilterApkChipsBinding
    // Reuse the chips already in the group, else inflate and bind them.
    if (group.childCount == 0 || group.getChildAt(0).tag !is FilterApkChipsBinding) {
      // This clears any other filter's chips, so the inflated ChipGroup is always child 0, where
      // the reuse test looks.
      group.removeAllViews()
      val view = LayoutInflater.from(group.context).inflate(R.layout.filter_apk_chips, group, false)
      group.addView(view)
      binding = run bind@{
        // missingId is set before each lookup, so it always names the chip being looked up. The
        // first absent one, e.g. chip_installed when chip_damaged exists, ends up in the exception
        // message.
        var missingId = R.id.chip_damaged
        val damaged = ViewBindings.findChildViewById<View>(view, R.id.chip_damaged) as Chip?
        if (damaged != null) {
          missingId = R.id.chip_installed
          val installed = ViewBindings.findChildViewById<View>(view, R.id.chip_installed) as Chip?
          if (installed != null) {
            missingId = R.id.chip_new_version
            val newVersion = ViewBindings.findChildViewById<View>(view, R.id.chip_new_version) as Chip?
            if (newVersion != null) {
              missingId = R.id.chip_not_install
              val notInstall = ViewBindings.findChildViewById<View>(view, R.id.chip_not_install) as Chip?
              if (notInstall != null) {
                missingId = R.id.chip_old_version
                val oldVersion = ViewBindings.findChildViewById<View>(view, R.id.chip_old_version) as Chip?
                if (oldVersion != null) {
                  missingId = R.id.chip_others
                  val others = ViewBindings.findChildViewById<View>(view, R.id.chip_others) as Chip?
                  if (others != null) {
                    val chipGroup = view as ChipGroup
                    val created = FilterApkChipsBinding(
                      chipGroup, damaged, installed, newVersion, notInstall, oldVersion, others
                    )
                    // Storing the binding as the tag is what lets the next bindChips call skip
                    // inflation.
                    chipGroup.tag = created
                    return@bind created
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
      binding = group.getChildAt(0).tag as FilterApkChipsBinding
    }
    val chipGroup = binding.root
    val type = info.derivedUri?.getQueryParameter("type")
    if (type == null) {
      chipGroup.clearCheck()
    } else {
      // Numeric codes map to chips, e.g. "0" checks notInstall and "4" checks damaged; a number
      // outside 0 to 5 clears the selection.
      when (type.toInt()) {
        0 -> chipGroup.check(binding.notInstall.id)
        1 -> chipGroup.check(binding.installed.id)
        2 -> chipGroup.check(binding.newVersion.id)
        3 -> chipGroup.check(binding.oldVersion.id)
        4 -> chipGroup.check(binding.damaged.id)
        5 -> chipGroup.check(binding.others.id)
        else -> chipGroup.clearCheck()
      }
    }
    // The listener is set after the check state, so it is not called for the selection made above.
    chipGroup.setOnCheckedChangeListener(listener)
  }
}
