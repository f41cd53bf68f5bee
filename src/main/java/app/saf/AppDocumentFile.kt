package app.saf

import android.net.Uri

/** A document of a granted folder tree, as the app's folder access reads it. */
interface AppDocumentFile {
  val name: String?
  val type: String?

  fun exists(): Boolean

  fun getUri(): Uri

  fun isDirectory(): Boolean

  fun listFiles(): Array<AppDocumentFile>

  fun lastModified(): Long

  fun length(): Long

  fun isVirtual(): Boolean

  fun canWrite(): Boolean
}
