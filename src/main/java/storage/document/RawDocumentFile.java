/*
 * Implements the DocFile operations directly on a java.io.File. Creation, listing, renaming and
 * deletion go to the file system, and each child or new entry is wrapped in another
 * RawDocumentFile whose parent is this one. After a successful rename the file field is replaced,
 * so later calls act on the new name.
 */
package storage.document;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import util.FileUtils;
import app.util3.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RawDocumentFile extends DocFile {
    public File file;

    /**
     * Create a DocumentFile that encapsulates direct file access.
     * @param parent The parent file.
     * @param file The file.
     */
    public RawDocumentFile(DocFile parent, File file) {
        super(parent);
        this.file = file;
    }

    @Override
    public DocFile createFile(String mimeType, String displayName) {
        // FileUtils.createUniqueFile picks the target inside this directory. Null is returned if
        // that target already exists or createNewFile reports it was not created, and an
        // IOException is logged and reported before returning null.
        File target = null;
        try {
            target = FileUtils.createUniqueFile(file, mimeType, displayName);
            if (target.exists()) {
                target.getAbsolutePath();
                return null;
            }
            if (!target.createNewFile()) {
                target.getAbsolutePath();
                return null;
            }
            return new RawDocumentFile(this, target);
        } catch (IOException e) {
            Log.w("DocumentFile", "Failed to createFile: " + e);
            if (target != null) {
                ViewUtils.logFirebaseMessage("create file failed: " + target.getAbsolutePath());
            }
            ViewUtils.recordFirebaseException(e);
            return null;
        }
    }

    @Override
    public DocFile createDirectory(String displayName) {
        final File target = new File(file, displayName);
        // An existing directory counts as success; mkdir creates only the last level, so a missing
        // parent gives null.
        if (target.isDirectory() || target.mkdir()) {
            return new RawDocumentFile(this, target);
        } else {
            return null;
        }
    }

    @Override
    public Uri getUri() {
        return Uri.fromFile(file);
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getType() {
        if (file.isDirectory()) {
            return "vnd.android.document/directory";
        } else {
            final String name = file.getName();
            // The extension after the last dot is lowercased before lookup, so "Photo.JPG" is
            // looked up as "jpg". A name with no dot, or an extension MimeTypeMap does not know,
            // falls back to application/octet-stream.
            final int lastDot = name.lastIndexOf('.');
            if (lastDot >= 0) {
                final String extension = name.substring(lastDot + 1).toLowerCase();
                final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mime != null) {
                    return mime;
                }
            }
            return "application/octet-stream";
        }
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean isFile() {
        return file.isFile();
    }

    @Override
    public boolean canWrite() {
        return file.canWrite();
    }

    @Override
    public boolean delete() {
        // Contents are removed first because File.delete fails on a non-empty directory; only this
        // final delete decides the result.
        deleteContents(file);
        return file.delete();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public DocFile[] listFiles() {
        final ArrayList<DocFile> results = new ArrayList<>();
        final File[] files = file.listFiles();
        // listFiles returns null when the file is not a directory or cannot be read, which gives
        // an empty array here.
        if (files != null) {
            for (File child : files) {
                results.add(new RawDocumentFile(this, child));
            }
        }
        return results.toArray(new DocFile[0]);
    }

    @Override
    public boolean renameTo(String displayName) {
        // The new name stays in the same parent directory.
        final File target = new File(file.getParentFile(), displayName);
        if (file.renameTo(target)) {
            file = target;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public long length() {
        return file.length();
    }

    /**
     * Deletes everything under dir depth first and keeps going after a failure, returning false if
     * any child could not be removed; dir itself is left in place.
     */
    public static boolean deleteContents(File dir) {
        File[] files = dir.listFiles();
        boolean success = true;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    success &= deleteContents(file);
                }
                if (!file.delete()) {
                    Log.w("DocumentFile", "Failed to delete " + file);
                    success = false;
                }
            }
        }
        return success;
    }
}
