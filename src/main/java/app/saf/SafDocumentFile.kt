/*
 * Describes a document in a Storage Access Framework tree. Its name, MIME type, flags,
 * modification time and size are captured from a cursor row when it is built. Missing values fall
 * back to the wrapped parent, which also answers existence, URI and write checks. listFiles
 * queries the provider for this tree's children, builds one instance per row that has a document
 * ID, and uses the parent's own listing if the query throws.
 */
package app.saf

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract
import app.database.getColumnValue
import app.io.closeQuietly
import androidx.documentfile.provider.DocumentFile

class SafDocumentFile private constructor(
  private val context: Context,
  private val parent: AppDocumentFile,
  override val name: String?,
  override val type: String?,
  private val flags: Int?,
  private val lastModified: Long?,
  private val size: Long?
) : AppDocumentFile {

  companion object {
    fun fromCursor(
      context: Context,
      parent: AppDocumentFile,
      cursor: Cursor?
    ): SafDocumentFile {
      // Every field except flags falls back to the parent when the cursor is null or the column
      // gives null. Flags have no fallback and stay null.
      val name = cursor?.getColumnValue("_display_name") { this::getString } as String?
        ?: parent.name

      val mimeType = cursor?.getColumnValue("mime_type") { this::getString } as String?
        ?: parent.type

      val flagsValue = cursor?.getColumnValue("flags") { this::getLong } as Long?

      val lastModifiedValue = cursor?.getColumnValue("last_modified") { this::getLong } as Long?
        ?: parent.lastModified()

      val sizeValue = cursor?.getColumnValue("_size") { this::getLong } as Long?
        ?: parent.length()

      return SafDocumentFile(
        context = context,
        parent = parent,
        name = name,
        type = mimeType,
        flags = flagsValue?.toInt(),
        lastModified = lastModifiedValue,
        size = sizeValue
      )
    }

    private fun queryChildren(resolver: ContentResolver, childrenUri: Uri): Cursor? {
      return resolver.query(
        childrenUri,
        arrayOf(
          DocumentsContract.Document.COLUMN_DOCUMENT_ID,
          DocumentsContract.Document.COLUMN_DISPLAY_NAME,
          DocumentsContract.Document.COLUMN_MIME_TYPE,
          DocumentsContract.Document.COLUMN_FLAGS,
          DocumentsContract.Document.COLUMN_SIZE,
          DocumentsContract.Document.COLUMN_LAST_MODIFIED
        ),
        null,
        null,
        null
      )
    }
  }

  override fun exists(): Boolean = parent.exists()

  override fun getUri(): Uri = parent.getUri()

  /**
   * A null type is never treated as a directory.
   */
  override fun isDirectory(): Boolean = type == DocumentsContract.Document.MIME_TYPE_DIR

  override fun lastModified(): Long = lastModified ?: 0L

  override fun length(): Long = size ?: 0L

  /**
   * Missing flags count as not virtual.
   */
  override fun isVirtual(): Boolean = flags != null &&
      (flags and DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0

  override fun canWrite(): Boolean = parent.canWrite()

  override fun listFiles(): Array<AppDocumentFile> {
    val resolver = context.contentResolver
    val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
      getUri(),
      DocumentsContract.getDocumentId(getUri())
    )
    val results = mutableListOf<AppDocumentFile>()
    var cursor: Cursor? = null

    try {
      cursor = queryChildren(resolver, childrenUri)
      while (cursor!!.moveToNext()) {
        val columnIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
        // Rows with no ID column or a null ID are skipped instead of failing the whole listing.
        val documentId = (if (columnIndex < 0) null else cursor.getString(columnIndex)) ?: continue

        val documentUri = DocumentsContract.buildDocumentUriUsingTree(getUri(), documentId)
        // Each child becomes its own parent wrapper, so its exists, getUri and canWrite calls go
        // to that child's document.
        val document = DocumentFile.fromSingleUri(context, documentUri)!!

        results.add(fromCursor(context, DocumentFileAdapter(document), cursor))
      }
    } catch (ex: Exception) {
      // Fall back to listing through the wrapped document.
      results.clear()
      // Rows already read are discarded so the fallback listing is not mixed with them. A null
      // cursor also ends up here through the non-null assertion in the loop.
      results.addAll(parent.listFiles().toList())
    } finally {
      // Runs whether the query succeeded, failed or returned null.
      closeQuietly(cursor)
    }

    return results.toTypedArray()
  }
}
