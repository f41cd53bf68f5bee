/*
 * Maps absolute paths on primary external storage to document IDs and URIs of the external storage
 * documents provider. It returns DocumentFiles only when a persisted read and write grant exists
 * for rootPath's tree. getDocumentFile first checks that grant, then builds the tree URI for
 * rootPath and the document URI for path inside that tree. Nothing is cached, so each call
 * re-reads the persisted permissions.
 */
package app.storage

import android.content.Context
import android.os.Environment
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile

class ExternalTreeAccess(
    @JvmField val context: Context,
    @JvmField val rootPath: String
) {

    companion object {

        /**
         * 检查是否已经授予该目录的访问权限
         */
        fun hasPersistedPermission(context: Context, path: String): Boolean {
            val permissions = context.contentResolver.persistedUriPermissions
            val uri = DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents",
                toDocumentId(path)
            )
            if (permissions.isEmpty()) return false
            // A grant counts only if it allows both reading and writing and its URI string equals
            // the built tree URI exactly; a grant on a parent folder does not match.
            return permissions.any { perm ->
                perm.isReadPermission
                        && perm.isWritePermission
                        && perm.uri.toString() == uri.toString()
            }
        }

        /**
         * 将文件路径转换为 document id
         */
        fun toDocumentId(path: String): String {
            val rootPath = Environment.getExternalStorageDirectory().path
            // With root /storage/emulated/0, the path /storage/emulated/0/DCIM/a.jpg becomes
            // /DCIM/a.jpg, then DCIM/a.jpg after the slash is dropped, and finally
            // primary:DCIM/a.jpg.
            val relative = path.replace(rootPath, "")

            val docId = if (relative.startsWith("/")) {
                relative.substring(1)
            } else {
                relative
            }

            return "primary:${docId}"
        }

    }

    /**
     * 获取指定路径的文档，未授权时返回 null
     */
    fun getDocumentFile(path: String): DocumentFile? {
        // A null result means no persisted grant for rootPath, not that the file is absent.
        if (!hasPersistedPermission(context, rootPath)) return null
        val uri = DocumentsContract.buildDocumentUriUsingTree(
            DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents",
                toDocumentId(rootPath)
            ),
            toDocumentId(path)
        )
        return DocumentFile.fromTreeUri(context, uri)
    }

}
