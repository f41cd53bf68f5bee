package com.velvonor.file.explorer.directory.filter

import android.os.Bundle
import browser.FilterHost
import model.DocumentInfo

/** What a filter dialog is handed about the document a page shows: its config. */
class FilterExtras(
  /** The filter the document shows now: "document_id" (a documents category) and "type". */
  val config: Bundle
)

/** The document's filter extras, read from its id and the "type" of its uri. */
val DocumentInfo.extras: FilterExtras
  get() = FilterExtras(Bundle().apply {
    putString("document_id", documentId)
    putString("type", FilterHost.typeOf(this@extras))
  })
