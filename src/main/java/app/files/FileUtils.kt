/*
 * Static helpers for sizing, deleting, hashing, formatting and writing files. Size walks add each
 * directory's own length to its children's totals. Deletion runs through isEffectivelyEmpty, which
 * both deleteFile and partitionPaths call, so partitioning removes what it can while sorting
 * paths. The two stream writers close the stream they are given, whether they succeed or fail.
 */
package app.files

import android.graphics.Bitmap
import android.webkit.MimeTypeMap
import app.os.CancelChecker
import app.storage.StorageFile
import app.storage.local.LocalFileFactory
import app.util.Checks
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.PrintWriter
import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.Locale

object FileUtils {
    /**
     * Returns 0 for a missing path or for a directory whose listing is empty, so an empty
     * directory's own length is not counted. Anything else goes to computeSize.
     */
    @JvmStatic
    fun sizeOf(file: StorageFile): Long {
        if (!file.exists()) {
            return 0
        }
        return when {
            file.isDirectory() && file.listFiles()?.isEmpty() == true -> {
                0
            }
            else -> computeSize(file)
        }
    }

    /**
     * Adds the directory's own length() to the recursive totals of its children, and a null
     * listing counts as no children. Example: a directory of length 4096 holding two 100-byte
     * files gives 4296.
     */
    @JvmStatic
    fun computeSize(file: StorageFile): Long {
        if (file.isFile()) {
            return file.length()
        }

        var size = file.length()
        for (child in file.listFiles() ?: emptyList()) {
            size += computeSize(child)
        }
        return size
    }

    /**
     * Same walk over java.io.File. When listFiles returns null, only the entry's own length is
     * counted.
     */
    @JvmStatic
    fun computeFileSize(file: File): Long {
        if (file.isFile) {
            return file.length()
        }

        var size = file.length()
        val files = file.listFiles()
        if (files != null && files.isNotEmpty()) {
            for (child in files) {
                size += computeFileSize(child)
            }
        }
        return size
    }

    /**
     * Deletes [file]. For a directory every child is deleted (skipping `.nomedia` entries when
     * [ignoreNoMediaListing] is set), and the directory itself is removed only when it ends up
     * empty and [ignoreNoMediaListing] is false.
     */
    @JvmStatic
    fun isEffectivelyEmpty(file: StorageFile, ignoreNoMediaListing: Boolean = false): Boolean {
        if (!file.exists()) return true
        if (file.isFile()) {
            return file.delete()
        }
        var failed = false
        for (child in file.listFiles() ?: emptyList()) {
            // The name is lowercased before comparing, so .NOMEDIA is skipped as well.
            if (ignoreNoMediaListing && ".nomedia" == child.getName()?.lowercase()) continue
            if (!child.delete()) failed = true
        }
        // If any child fails to delete, the directory is left in place.
        if (failed) return false
        // The listing is taken again after the deletions. With ignoreNoMediaListing set, the
        // result here is always false.
        return if (file.listFiles()?.isEmpty() == true && !ignoreNoMediaListing) {
            file.delete()
        } else false
    }

    @JvmStatic
    fun partitionPaths(paths: Collection<String>, callback: PartitionCallback<String>) {
        val empty: MutableList<String> = LinkedList()
        val nonEmpty: MutableList<String> = LinkedList()
        for (path in paths) {
            val file = LocalFileFactory.INSTANCE.fromPath(path)
            callback.onPath(path)
            when {
                !file.exists() -> empty.add(path)
                // isEffectivelyEmpty deletes the file or the directory's children, so a path it
                // removes completely is reported as empty.
                isEffectivelyEmpty(file) -> empty.add(path)
                else -> nonEmpty.add(path)
            }
        }
        // Called once after every path has been handled, with both lists in input order.
        callback.onPartitioned(empty, nonEmpty)
    }

    @JvmField
    val sizeUnits = arrayOf("B", "KB", "MB", "GB")
    @JvmField
    val modifiedTimeFormat = SimpleDateFormat("dd/MM/yy hh:mm a", Locale.getDefault())

    /**
     * Divides by 1000 while the result stays at least 1, stopping at GB. Example: 1500 becomes 1.5
     * at index 1, giving 1.50KB; 2000 gives 2.00, which is trimmed to 2KB; 0 gives 0B.
     */
    @JvmStatic
    fun formatSize(size: Long): String {
        var sizeDouble = size.toFloat()
        var unitIndex: Int
        unitIndex = 0
        while (sizeDouble > 1 && unitIndex < sizeUnits.size - 1) {
            val nextDouble = sizeDouble / 1000f
            if (nextDouble < 1) {
                break
            }
            sizeDouble = nextDouble
            unitIndex++
        }

        return buildString {
            append("")

            var index = 0
            for(ch in arrayOf(
                String.format(Locale.US, "%.2f", sizeDouble).replace(".00", ""),
                sizeUnits[unitIndex]
            )) {
                if (++index > 1) {
                    append("")
                }
                append(ch)
            }
            append("")
        }
    }

    /**
     * Computes a hex digest of the given InputStream, stopping early once [checker] reports
     * cancellation.
     *
     * @param stream The stream to compute the digest of.
     * @param algo   The hash mechanism. Must be compatible with [MessageDigest].
     * @param buffer A scratch buffer to hold data as it is read.
     * @return The digest as a hex string, or null on error or an empty digest.
     * @see MessageDigest
     */
    @JvmStatic
    fun computeDigest(stream: InputStream, algo: String, buffer: ByteArray, checker: CancelChecker?): String? {
        val result: ByteArray?
        val md: MessageDigest
        try {
            md = MessageDigest.getInstance(algo)
            // Cancellation is checked after each read, so the bytes from that read are not hashed
            // and the digest covers only earlier data.
            while (true) {
                val read = stream.read(buffer, 0, buffer.size)
                if (read == -1 || (checker != null && checker.isCanceled())) {
                    break
                }
                md.update(buffer, 0, read)
            }
            result = md.digest()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        // A signum of 1 reads the bytes as an unsigned magnitude, so the hex string never has a
        // minus sign.
        return if (result.isNotEmpty()) BigInteger(1, result).toString(16) else null
    }

    @JvmStatic
    fun formatModifiedTime(time: Long): String {
        return modifiedTimeFormat.format(time)
    }

    interface ResultListener {
        fun onSuccess()

        fun onFailure()
    }

    interface PartitionCallback<T> {
        fun onPath(path: T)
        fun onPartitioned(empty: List<T>, nonEmpty: List<T>)
    }

    @JvmStatic
    fun getMimeType(name: String): String {
        // A name with no dot, or with its only dot at index 0 as in .profile, falls back to
        // application/octet-stream. Extensions are lowercased, so photo.JPG looks up jpg.
        val extri = name.lastIndexOf('.')
        return if (extri > 0) {
            val extension = name.substring(extri + 1)
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
                ?: "application/octet-stream"
        } else "application/octet-stream"
    }

    @JvmStatic
    fun saveBitmapAsPng(bitmap: Bitmap, stream: OutputStream): Boolean {
        try {
            // PNG is lossless, so the quality value has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                return false
            }
            stream.flush()
        } catch (e: IOException) {
            return false
        } finally {
            // The stream is closed even on success, so callers cannot write to it afterwards.
            Checks.closeQuietly(stream)
        }
        return true
    }

    @JvmStatic
    fun writeText(content: String, stream: OutputStream): Boolean {
        var writer: PrintWriter? = null
        try {
            writer = PrintWriter(stream).apply {
                print(content)
                flush()
            }
            // PrintWriter does not throw on write errors, so checkError is how a failed print or
            // flush is detected.
            if (writer.checkError()) {
                return false
            }
        } catch (e: IOException) {
            return false
        } finally {
            Checks.closeAllQuietly(writer, stream)
        }
        return true
    }

    /**
     * Passes ignoreNoMediaListing as false, so a directory is removed once all of its children are
     * deleted.
     */
    @JvmStatic
    fun deleteFile(file: StorageFile): Boolean {
        return isEffectivelyEmpty(file)
    }

}
