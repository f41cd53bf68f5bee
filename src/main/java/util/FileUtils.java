/*
 * Static helpers for naming, typing, zipping, counting, searching and copying files and documents.
 * The name helpers (sanitizing, extension stripping, MIME lookup from a name) feed
 * createUniqueFile and copyDocument, which pick a target name and retry numbered variants such as
 * "name (1)" when the first attempt is taken. copyDocument needs a CopyTask available from
 * CopyTask.CURRENT; as it recurses into directories and streams bytes, it updates that task's
 * shared ProgressInfo and checks its cancel flag. countFilesAndSize walks document trees
 * breadth-first through a queue. searchFiles hands the walk to a FileScanner and waits for its
 * executor to drain.
 */
package util;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

import app.fileutil.FileTypes;
import app.info.AppInfoUtils;
import app.os.CancelChecker;
import model.DocumentInfo;
import model.DocumentOps;
import pipe.PipeOutputStream;
import app.progress.ProgressInfo;
import app.util.FileScanner;
import storage.document.DocFile;
import stream.StreamOpener;
import app.task.CopyTask;
import app.task.ProgressListener;
import app.task.ProgressObserver;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Queue;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * Read once at class load from the system-wide configuration; NameFilter lower-cases both
     * names and patterns with it.
     */
    public static final Locale LOCALE;

    /**
     * Running totals for a selection; countFilesAndSize mutates one instance in place and hands
     * that same object to every listener call.
     */
    public static class FilesAttr {

        public int dirCount;
        public int fileCount;
        public long totalLength;

        /**
         * Merges another set of totals into this one and returns this, so calls can be chained,
         * e.g. a.add(b).add(c).
         */
        public FilesAttr add(FilesAttr filesAttr) {
            dirCount += filesAttr.dirCount;
            fileCount += filesAttr.fileCount;
            totalLength += filesAttr.totalLength;
            return this;
        }

        @Override
        public String toString() {
            return "FilesAttr{" +
                    "dirCount=" + dirCount +
                    ", fileCount=" + fileCount +
                    ", totalLength=" + totalLength +
                    '}';
        }
    }

    /**
     * Receives the live, still-growing totals after each counted item, not a snapshot.
     */
    public interface FilesAttrListener {
        void onUpdate(FilesAttr filesAttr);
    }

    static {
        Pattern.compile("[\\w%+,./=_-]+");
        LOCALE = Resources.getSystem().getConfiguration().locale;
    }

    /**
     * When the MIME type has no known extension, the name comes back unchanged; otherwise a dot
     * and that extension are joined onto it.
     */
    public static String appendExtension(String mimeType, String displayName) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (ext != null) {
            displayName = AppInfoUtils.concatThree(displayName, ".", ext);
        }
        return displayName;
    }

    /**
     * A null or empty extension means no dot is added, so the file is named exactly displayName.
     */
    public static File buildFile(File dir, String displayName, String extension) {
        if (TextUtils.isEmpty(extension)) {
            return new File(dir, displayName);
        }
        return new File(dir, AppInfoUtils.concatThree(displayName, ".", extension));
    }

    /**
     * Picks a non-existing File in parent. Directories keep displayName whole. For files, the name
     * is split at its last dot, and that split is kept only if the extension's MIME type equals
     * mimeType or the extension equals mimeType's extension. Otherwise the whole displayName is
     * kept and mimeType's extension is appended, e.g. "notes" with image/png gives "notes.png".
     * Then "name", "name (1)" … "name (32)" are tried, 33 candidates in all.
     */
    public static File createUniqueFile(File parent, String mimeType, String displayName) throws FileNotFoundException {
        String name = displayName;
        String ext = null;
        if (!"vnd.android.document/directory".equals(mimeType)) {
            String mimeTypeFromExt = null;
            String name2;
            String ext2;
            int lastDot = displayName.lastIndexOf('.');
            if (lastDot >= 0) {
                name2 = displayName.substring(0, lastDot);
                ext2 = displayName.substring(lastDot + 1);
                // The lookup is lower-cased so "PHOTO.JPG" resolves like "photo.jpg"; an unknown
                // extension falls back to the generic binary type below.
                mimeTypeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext2.toLowerCase());
            } else {
                name2 = displayName;
                ext2 = null;
            }
            if (mimeTypeFromExt == null) {
                mimeTypeFromExt = "application/octet-stream";
            }
            String extensionFromMime = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            // Append the MIME type's extension unless the name's own extension already fits it
            if (!Objects.equals(mimeType, mimeTypeFromExt) && !Objects.equals(ext2, extensionFromMime)) {
                ext = extensionFromMime;
            } else {
                ext = ext2;
                name = name2;
            }
        }
        int i = 0;
        File file = FileUtils.buildFile(parent, name, ext);
        // Throws once the base name and all numbered names up to "(32)" exist; it never creates
        // the file, it only returns a path that did not exist when checked.
        while (file.exists()) {
            int i2 = i + 1;
            if (i >= 32) {
                throw new FileNotFoundException("Failed to create unique file");
            }
            file = FileUtils.buildFile(parent, name + " (" + i2 + ")", ext);
            i = i2;
        }
        return file;
    }

    /**
     * Replaces the invalid characters in the filename with '_'.
     */
    public static String sanitizeFileName(String displayName) {
        // Empty names and the two directory-reference names cannot be repaired character by
        // character, so they get a fixed placeholder.
        boolean isInvalidName = (TextUtils.isEmpty(displayName) || ".".equals(displayName)
                || "..".equals(displayName));
        if (isInvalidName) {
            return "(invalid)";
        } else {
            final StringBuilder res = new StringBuilder(displayName.length());
            for (int i = 0; i < displayName.length(); i++) {
                final char c = displayName.charAt(i);
                // ASCII control characters, DEL and the listed path and shell punctuation each
                // become '_', so the output keeps the input's character count before shortening.
                boolean isLegal = (c < 0x00 || c > 0x1F) && c != '\"' && c != '*' && c != '/'
                        && c != ':' && c != '<' && c != '\\' && c != '|' && c != 0x7F && c != '>'
                        && c != '?';
                if (isLegal) {
                    res.append(c);
                } else {
                    res.append('_');
                }
            }
            byte[] data = res.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);

            // Shorten names longer than the maximum filesystem name length
            if (data.length > 255) {
                // Removes middle characters one at a time until the UTF-8 form is at most 252
                // bytes, leaving room for the 3-byte "..." marker. For example, 300 ASCII
                // characters lose 48 and end at 255 bytes with the head and tail kept.
                while (data.length > (255 - 3)) {
                    res.deleteCharAt(res.length() / 2);
                    data = res.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
                }
                res.insert(res.length() / 2, "...");
            }
            return res.toString();
        }
    }

    /**
     * Walks files depth-first, writing each regular file as one zip entry named from parent and
     * the file name. Directories produce no entry of their own and only extend the prefix for
     * their children, so empty directories leave nothing in the archive.
     */
    public static void addToZip(String parent, ZipOutputStream zipOutputStream, File[] files) throws Exception {
        FileInputStream fis;
        byte[] buffer = new byte[1024];
        for (File file : files) {
            if (!file.isDirectory()) {
                final ZipEntry ze = new ZipEntry(
                        AppInfoUtils.newBuilderWithTwo(parent, "/")
                                .append(file.getName())
                                .toString());
                fis = new FileInputStream(file.getPath());
                // The finally block closes each source stream even if writing the entry fails; the
                // zip stream itself stays open for the caller.
                try {
                    zipOutputStream.putNextEntry(ze);

                    int length;
                    while ((length = fis.read(buffer)) > 0) {
                        zipOutputStream.write(buffer, 0, length);
                    }
                    zipOutputStream.closeEntry();
                } finally {
                    fis.close();
                }
            } else {
                addToZip(AppInfoUtils.newBuilderWithTwo(parent, "/")
                        .append(file.getName())
                        .toString(), zipOutputStream, file.listFiles());
            }
        }
    }

    public static String formatItemCount(int count) {
        // count is passed twice: once to choose the plural form and once as the format argument.
        return FileApp.instance.getResources().getQuantityString(R.plurals.item_count, count, count);
    }

    /**
     * Chooses the external MediaStore collection from the top-level MIME type, e.g. "song.mp3"
     * gives audio. Directories and any other type return null, so callers must handle a missing
     * collection.
     */
    public static Uri getMediaUri(String path) {
        String mimeType = getFileMimeType(new File(path));
        String mimeCategory = mimeType.split("/")[0];

        if ("audio".equals(mimeCategory)) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        if ("image".equals(mimeCategory)) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        if ("video".equals(mimeCategory)) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return null;
    }

    /**
     * Counts selected items directly, using the stored size for files and queuing directories,
     * then walks the queue breadth-first, adding each child directory to the queue. Selected
     * directories count toward dirCount along with every nested one. Returns null as soon as
     * cancellation is seen, so callers must treat null as cancelled, not as zero.
     */
    public static FilesAttr countFilesAndSize(List<DocumentInfo> selectedList,
                                              CancelChecker cancelChecker, FilesAttrListener listener) {
        System.currentTimeMillis();
        FilesAttr filesAttr = new FilesAttr();
        Queue<DocFile> queue = new LinkedList<>();
        for (DocumentInfo info : selectedList) {
            if (cancelChecker.isCanceled()) {
                return null;
            }
            if (info.isDirectory()) {
                // The derived URI is resolved before wrapping, so the walk reads through DocFile
                // rather than the cached DocumentInfo values.
                queue.add(DocFile.fromUri(FileApp.instance, app.util.FileUtils.resolveUri(info.derivedUri)));
                filesAttr.dirCount++;
            } else {
                filesAttr.fileCount++;
                filesAttr.totalLength += info.size;
            }
            listener.onUpdate(filesAttr);
        }

        while (!queue.isEmpty()) {
            if (cancelChecker.isCanceled()) {
                return null;
            }
            final DocFile docFile = queue.poll();
            Objects.requireNonNull(docFile);
            DocFile[] files = docFile.listFiles();
            for (DocFile file : files) {
                if (file.isDirectory()) {
                    queue.add(file);
                    filesAttr.dirCount++;
                } else {
                    // Nested file sizes come from DocFile.length(), while top-level selected files
                    // use DocumentInfo.size.
                    filesAttr.totalLength += file.length();
                    filesAttr.fileCount++;
                }
                listener.onUpdate(filesAttr);
            }
        }
        System.currentTimeMillis();

        return filesAttr;
    }

    /**
     * Returns the text after the last separator, e.g. "/a/b.txt" gives "b.txt". A path without a
     * separator comes back whole, and one ending in a separator gives "".
     */
    public static String getFileName(String fullPath) {
        if (fullPath == null) {
            return null;
        }
        int dotPos = fullPath.lastIndexOf(File.separator);
        if (dotPos == -1) {
            return fullPath;
        } else {
            return fullPath.substring(dotPos + 1);
        }
    }

    /**
     * Strips extension from filename. If file name doesn't contain
     * the extension the same file name will be returned.
     * If file name a string with single character '.', an
     * empty string will be returned.
     *
     * @param fileName Input file name
     * @return A file name without extension.
     */
    public static String stripExtension(String fileName) {

        if (!fileName.contains(".")) {
            return fileName;
        }
        // Cuts at the last dot only, so "a.tar.gz" gives "a.tar" and ".bashrc" gives ""; a null
        // name throws at contains.
        int sepPos = fileName.lastIndexOf('.');
        if (sepPos != -1) {
            return fileName.substring(0, sepPos);
        } else {
            return "";
        }
    }

    /**
     * Only non-directory entries are compared. null comes back when listing fails or no files
     * remain, and ties in modification time keep listing order because the sort is stable.
     */
    public static File getLatestFile(File folder) {
        File[] files = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !pathname.isDirectory();
            }
        });

        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                // Arguments are reversed so the newest timestamp sorts first.
                return Long.compare(((File) o2).lastModified(), ((File) o1).lastModified());
            }
        });
        return files[0];
    }

    public static String getFileMimeType(File file) {
        // Directories get the document-provider directory type, which getMediaUri and copyDocument
        // treat as non-media.
        if (file.isDirectory()) {
            return "vnd.android.document/directory";
        } else {
            return getMimeTypeFromName(file.getName());
        }
    }

    public static String getMimeTypeFromName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "application/octet-stream";
        }
        int ext = name.lastIndexOf('.');
        // Requiring a dot after the first character means names like ".nomedia" skip the lookup
        // and get the binary default.
        if (ext > 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(ext + 1).toLowerCase());
            if (mime == null) {
                // FileTypes is consulted only when the platform map has no entry for the
                // extension.
                mime = FileTypes.getMimeType(name.substring(ext + 1).toLowerCase());
            }
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    /**
     * Copies sourceDoc into targetDir; directories are copied recursively.
     * If newName is null or empty, the source's name is used.
     * <p>
     * return true if copy success
     */
    public static boolean copyDocument(Context context, DocFile sourceDoc, DocFile targetDir, String newName) throws IOException {
        // Throws at once when no CopyTask is current, before any checks or side effects.
        CopyTask moveTask = CopyTask.CURRENT.get();
        Objects.requireNonNull(moveTask, "move/cut and copy operation must use MoveTask.");
        final ProgressInfo info = moveTask.progress;
        // Incremented for every item visited, including directories and items that then fail.
        info.currentCount += 1;
        if (!targetDir.isDirectory()) return false;
        if (!sourceDoc.isFile()) {
            if (!sourceDoc.isDirectory()) return false;
            // Directory branch: create the target directory, then copy each child into it.
            String directoryName = TextUtils.isEmpty(newName) ? sourceDoc.getName() : newName;
            if (TextUtils.isEmpty(directoryName)) return false;
            DocFile newDirectory = targetDir.createDirectory(directoryName);
            boolean isFileScheme = "file".equals(targetDir.getUri().getScheme());
            int index = 1;
            // On file:// targets, retry with up to 999 numbered names until a directory is created
            while (newDirectory == null && isFileScheme && index <= 999) {
                newDirectory = targetDir.createDirectory(directoryName + " (" + index + ")");
                index++;
            }
            // Returns false when no directory could be created, including non-file targets after
            // the single attempt.
            if (newDirectory == null) return false;
            if (!newDirectory.exists()) return false;
            DocFile[] children = sourceDoc.listFiles();
            boolean allCopied = true;
            for (DocFile child : children) {
                // Children keep their own names (null newName); a failing child does not stop its
                // siblings, but the result becomes false.
                if (!copyDocument(context, child, newDirectory, null)) allCopied = false;
            }
            return allCopied;
        }
        if (!sourceDoc.exists()) {
            Log.v("FileUtils", "copyDocument: failed! file not exist, source = " + sourceDoc.getUri());
            return false;
        }
        if (sourceDoc.isDirectory()) {
            Log.v("FileUtils", "copyDocument: failed! source is directory, source = " + sourceDoc.getUri());
            return false;
        }
        if (moveTask.isCancelled()) return false;
        // Recreates the target directory under its parent by name when it no longer exists.
        if (!targetDir.exists()) {
            String targetDirectoryName = targetDir.getName();
            if (TextUtils.isEmpty(targetDirectoryName)) return false;
            DocFile parent = targetDir.getParentFile();
            if (parent == null) return false;

            targetDir = parent.createDirectory(targetDirectoryName);
            if (targetDir == null || !targetDir.exists()) {
                return false;
            }
        }
        if (moveTask.isCancelled()) return false;
        String displayName = sourceDoc.getName();
        String mimeType = sourceDoc.isDirectory() ? "vnd.android.document/directory" : getMimeTypeFromName(sourceDoc.getName());
        // An empty newName falls back to the source's name, and the copy fails if that is also
        // empty.
        newName = TextUtils.isEmpty(newName) ? displayName : newName;
        if (TextUtils.isEmpty(newName)) return false;
        if (moveTask.isCancelled()) return false;

        // When creation gives null, the loop below retries numbered names that keep the extension,
        // e.g. "photo (1).jpg" up to "photo (999).jpg", checking for cancellation before each try.
        DocFile targetFile = targetDir.createFile(mimeType, newName);

        int count = 0;
        final String tailName = stripExtension(newName);
        final String extension = app.util.FileUtils.getExtension(newName);
        while (targetFile == null && count < 999) {
            count++;
            if (moveTask.isCancelled()) return false;
            targetFile = targetDir.createFile(mimeType, tailName + " (" + count + ")"
                    + (TextUtils.isEmpty(extension) ? "" : "." + extension));
        }

        if (targetFile == null) return false;

        long sourceLength = sourceDoc.length();
        // An empty source needs no content copied.
        if (sourceLength == 0) return true;
        // Per-file progress fields are reset here; totalProgress below accumulates across every
        // file of the task.
        info.currentLength = sourceDoc.length();
        info.currentName = displayName;
        info.currentProgress = 0;

        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean copied = false;
        try {
            inputStream = context.getContentResolver().openInputStream(sourceDoc.getUri());
            final long copyLength = sourceDoc.length();
            outputStream = StreamOpener.open(targetFile.getUri(), copyLength);

            byte[] buffer = new byte[2048];
            int len = 0;
            long readLength = 0;
            // Cancellation is checked after each read and before the write; returning false inside
            // the try still runs the finally block, which deletes the partial target because
            // copied is false.
            while ((len = inputStream.read(buffer, 0, buffer.length)) > 0) {
                readLength += len;

                if (moveTask.isCancelled()) return false;

                outputStream.write(buffer, 0, len);
                // Listeners get the same ProgressInfo object on every chunk, so they see values
                // that keep changing.
                moveTask.progress.totalProgress += len;
                info.currentProgress += len;
                ProgressObserver<ProgressInfo, Boolean> callback = moveTask.observer;
                if (callback != null) {
                    ((ProgressListener) callback).onProgress(info);
                }

            }
            // A short or long read becomes an IOException, which also deletes the target through
            // the finally block.
            if (readLength != copyLength) {
                throw new IOException("read failed, readLength != sourceLength");
            }
            // Flush the stream
            outputStream.flush();
            if (outputStream instanceof PipeOutputStream) {
                // Wait for the pipe to reach state 1 or 2; only state 2 counts as a completed copy
                while (((PipeOutputStream) outputStream).status != 1) {
                    if (((PipeOutputStream) outputStream).status == 2) {
                        copied = true;
                        return true;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Interruption ends the wait, and the copy counts as failed.
                        break;
                    }
                }
                // Reached on status 1 or interruption; the target is deleted by the finally block.
                return false;
            }
            copied = true;
        } catch (Exception exception) {
            Objects.toString(sourceDoc.getUri());
            // Non-IO failures are wrapped, so callers only handle IOException.
            if (exception instanceof IOException) {
                throw (IOException) exception;
            }
            throw new IOException(exception);
        } finally {
            // Close errors are swallowed so that one failing stream does not keep the other open
            // or skip the cleanup below.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                }
            }

            // Remove the target file unless the copy completed.
            if (!copied) {
                try {
                    targetFile.delete();
                } catch (Exception ignored) {
                }
            }
        }

        // Reached only after the copy completed and copied was set.
        return true;
    }

    /**
     * Null-tolerant variant: null gives null and a name without a dot comes back unchanged, e.g.
     * "a.b.c" gives "a.b".
     */
    public static String stripExtensionSafe(String fileName) {
        if (fileName == null) {
            return null;
        }
        int sepPos = fileName.lastIndexOf('.');
        if (sepPos != -1) {
            return fileName.substring(0, sepPos);
        } else {
            return fileName;
        }
    }

    /**
     * A pattern starting with "^r" switches to regex mode with those two characters removed;
     * otherwise matching is a case-insensitive substring test.
     */
    public static class NameFilter implements FilenameFilter {

        public String pattern;
        public boolean regex;

        public NameFilter(String pattern) {
            this.pattern = pattern;
            if (pattern.startsWith("^r")) {
                regex = true;
                this.pattern = pattern.substring(2);
            }
        }

        @Override
        public boolean accept(File dir, String filename) {
            String lowercaseName = filename.toLowerCase(LOCALE);

            // Names starting with a dot are always rejected, in either mode.
            if (!filename.startsWith(".")) {
                if (regex) {
                    // Regex mode must match the whole original-case name, so "^r.*\\.pdf" accepts
                    // "a.pdf" but not "a.PDF". Plain "pdf" accepts "Report.PDF".
                    return Pattern.matches(pattern, filename);
                } else {
                    return lowercaseName.contains(pattern.toLowerCase(LOCALE));
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Scans from the path projection for names accepted by a NameFilter built from query, and
     * returns a copy of the scanner's results.
     */
    public static ArrayList<File> searchFiles(String projection, String query) {
        System.currentTimeMillis();
        FileScanner scanner = new FileScanner();
        scanner.filter = new FileUtils.NameFilter(query);
        File start = new File(projection);
        if (start.exists()) {
            scanner.execute(scanner.new ScanTask(start, null));

            // Spins until the executor has no active tasks and has completed every submitted one,
            // because scan tasks can submit more tasks while they run.
            while (scanner.executor.getActiveCount() != 0 ||
                    scanner.executor.getCompletedTaskCount() != scanner.executor.getTaskCount()) {
                // wait
            }
            scanner.executor.shutdown();
        }
        ArrayList<File> results = new ArrayList<>(scanner.results);
        System.currentTimeMillis();
        return results;
    }

    /**
     * Asks the platform media scanner to index one path, letting it infer the MIME type.
     * Completion goes to MediaScanCompletedListener, and failures are only printed, never thrown.
     */
    public static void scanMediaFile(Context mContext, String path) {
        try {
            // Reads MediaConstants, which initialises that class before the scan
            String[] values = MediaConstants.VALUES;
            MediaScannerConnection.scanFile(mContext,
                    new String[]{path}, null, new MediaScanCompletedListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
