/*
 * Adapts an androidx DocumentFile to the AppDocumentFile interface by forwarding each call to the
 * wrapped instance. listFiles wraps every child in a new adapter, so callers only ever see
 * AppDocumentFile.
 */
package app.saf

import android.net.Uri
import androidx.documentfile.provider.DocumentFile

class DocumentFileAdapter(
  private val documentFile: DocumentFile
) : AppDocumentFile {
  override fun exists(): Boolean = documentFile.exists()

  override fun getUri(): Uri = documentFile.getUri()

  override fun isDirectory(): Boolean = documentFile.isDirectory()

  override val name: String?
    get() = documentFile.getName()

  override val type: String?
    get() = documentFile.getType()

  /**
   * Children keep the order the wrapped file returns them in.
   */
  override fun listFiles(): Array<AppDocumentFile> =
    documentFile.listFiles()
      .map { child -> DocumentFileAdapter(child) }
      .toTypedArray()

  override fun lastModified(): Long = documentFile.lastModified()

  override fun length(): Long = documentFile.length()

  override fun isVirtual(): Boolean = documentFile.isVirtual()

  override fun canWrite(): Boolean = documentFile.canWrite()
}
