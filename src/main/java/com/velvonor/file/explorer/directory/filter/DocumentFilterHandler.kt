/*
 * Offers the document filter both as a dialog and as chips. showDialog passes the current
 * document's extras.config to a DocumentFilterDialog and registers a FilterResultListener under
 * the dialog's request key, so the chosen result reaches the callback. bindChips picks a chip from
 * the current document's documentId rather than from a query parameter: a documentId equal to the
 * root's means no type is chosen, and each "document_*" id maps to one chip. The chip binding is
 * cached in the ChipGroup's tag, so later calls reuse the inflated views.
 */
package com.velvonor.file.explorer.directory.filter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import browser.FilterCallback
import browser.FilterHost
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.velvonor.file.explorer.R
import model.DocumentInfo
import databinding.FilterDocumentsChipsBinding
import filter.DocumentChipListener
import filter.DocumentFilterDialog
import filter.FilterHandler
import filter.FilterResultListener
import androidx.fragment.app.FragmentManager
import model.RootInfo
import android.view.View
import androidx.viewbinding.ViewBindings

class DocumentFilterHandler : FilterHandler {
  override fun isSupported(rootInfo: RootInfo) = rootInfo.isDocument()

  override fun hasDialog() = true

  override fun hasChips() = true

  override fun showDialog(
    context: Context,
    fm: FragmentManager,
    root: RootInfo,
    info: DocumentInfo?,
    callback: FilterCallback
  ) {
    // With no current document there is no config to edit, so nothing is shown.
    if (info == null) return
    DocumentFilterDialog().also { dialog ->
      val bundle = Bundle()
      bundle.putParcelable("key.args_config", info.extras.config)
      dialog.arguments = bundle
      // The dialog is the lifecycle owner, so this listener is dropped once the dialog is
      // destroyed.
      fm.setFragmentResultListener(
        "DocumentFilterDialog.FragmentListener", dialog,
        FilterResultListener(info, callback, 0)
      )
      dialog.show(fm, DocumentFilterDialog::class.java.simpleName)
    }
  }

  override fun bindChips(
    group: ViewGroup,
    root: RootInfo,
    host: FilterHost,
    callback: FilterCallback
  ) {
    // The listener is built before the current-document check; with no currentInfo the group is
    // left untouched.
    val listener = DocumentChipListener(host, root, callback, group, 0)
    val info = host.actionHandler.currentInfo ?: return
    if (group.childCount != 0 && group.getChildAt(0).tag is FilterDocumentsChipsBinding) {
      val binding = group.getChildAt(0).tag as FilterDocumentsChipsBinding
      val chipGroup = binding.root
      // Being at the root itself means no document type is selected, so every chip is cleared.
      if (info.documentId == root.documentId) {
        chipGroup.clearCheck()
        chipGroup.setOnCheckedChangeListener(listener)
        return
      }
      // Each document id maps to its chip, e.g. "document_xls" checks the excel chip; on this path
      // any other id that is not the root's throws.
      when (info.documentId) {
        "document_doc" -> chipGroup.check(binding.doc.id)
        "document_pdf" -> chipGroup.check(binding.pdf.id)
        "document_ppt" -> chipGroup.check(binding.ppt.id)
        "document_txt" -> chipGroup.check(binding.txt.id)
        "document_xls" -> chipGroup.check(binding.excel.id)
        "document_ebook" -> chipGroup.check(binding.ebook.id)
        "document_other" -> chipGroup.check(binding.typeOthers.id)
        else -> throw IllegalArgumentException("unknown type")
      }
      return
    }
    // On the inflate path the binding is stored, the chip for documentId is checked and the
    // listener is set.
    group.removeAllViews()
    // Any other filter's views were just removed, so this ChipGroup becomes child 0, where the
    // reuse test looks on the next call.
    val view = LayoutInflater.from(group.context).inflate(R.layout.filter_documents_chips, group, false)
    group.addView(view)
    // missingId is set before each lookup, so if a chip is absent, e.g. chip_excel, the exception
    // names that id.
    var missingId = R.id.chip_doc
    val doc = ViewBindings.findChildViewById<View>(view, R.id.chip_doc) as Chip?
    if (doc != null) {
      missingId = R.id.chip_ebook
      val ebook = ViewBindings.findChildViewById<View>(view, R.id.chip_ebook) as Chip?
      if (ebook != null) {
        missingId = R.id.chip_excel
        val excel = ViewBindings.findChildViewById<View>(view, R.id.chip_excel) as Chip?
        if (excel != null) {
          missingId = R.id.chip_pdf
          val pdf = ViewBindings.findChildViewById<View>(view, R.id.chip_pdf) as Chip?
          if (pdf != null) {
            missingId = R.id.chip_ppt
            val ppt = ViewBindings.findChildViewById<View>(view, R.id.chip_ppt) as Chip?
            if (ppt != null) {
              missingId = R.id.chip_txt
              val txt = ViewBindings.findChildViewById<View>(view, R.id.chip_txt) as Chip?
              if (txt != null) {
                missingId = R.id.chip_type_others
                val typeOthers = ViewBindings.findChildViewById<View>(view, R.id.chip_type_others) as Chip?
                if (typeOthers != null) {
                  val chipGroup = view as ChipGroup
                  chipGroup.tag = FilterDocumentsChipsBinding(
                    chipGroup, doc, ebook, excel, pdf, ppt, txt, typeOthers
                  )
                  // Here an id with no matching chip leaves every chip unchecked instead of
                  // throwing.
                  when (info.documentId) {
                    "document_doc" -> chipGroup.check(doc.id)
                    "document_pdf" -> chipGroup.check(pdf.id)
                    "document_ppt" -> chipGroup.check(ppt.id)
                    "document_txt" -> chipGroup.check(txt.id)
                    "document_xls" -> chipGroup.check(excel.id)
                    "document_ebook" -> chipGroup.check(ebook.id)
                    "document_other" -> chipGroup.check(typeOthers.id)
                  }
                  // The listener is attached after the initial check, so it is not called for that
                  // selection.
                  chipGroup.setOnCheckedChangeListener(listener)
                  return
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
}
