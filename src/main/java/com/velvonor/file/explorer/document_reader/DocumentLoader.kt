package com.velvonor.file.explorer.document_reader

import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import app.explorer.core.common.base.CommonLoadingDialog
import com.velvonor.file.explorer.R
import docreader.DocumentReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens the reader's document: its name and content are read off the main thread into the
 * rendering engine, then the engine's page replaces the loading dialog. A document that cannot be
 * read shows a message and closes the reader.
 */
class DocumentLoader(private val uri: Uri, private val activity: DocumentReaderActivity) {

    suspend fun load() {
        val reader = try {
            withContext(Dispatchers.IO) {
                val resolver = activity.contentResolver
                val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    if (it.moveToFirst()) it.getString(0) else null
                } ?: uri.lastPathSegment
                val mimeType = activity.intent.type ?: resolver.getType(uri)
                DocumentReader(activity).apply {
                    (resolver.openInputStream(uri) ?: throw java.io.FileNotFoundException(uri.toString()))
                        .use { open(it, name, mimeType) }
                }
            }
        } catch (e: Exception) {
            null
        }
        withContext(Dispatchers.Main) {
            if (activity.isFinishing || activity.isDestroyed) return@withContext
            CommonLoadingDialog.dismiss(activity)
            if (reader == null) {
                Toast.makeText(activity, R.string.document_reader_open_failed, Toast.LENGTH_SHORT).show()
                activity.finish()
            } else {
                activity.reader = reader
                activity.setContentView(reader.createView())
            }
        }
    }
}
