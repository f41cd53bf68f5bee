/*
 * Maps the document ids of one documents-provider root onto files below the app folder, and
 * answers the provider's queries and open requests for them. Every public entry point resolves its
 * id through getFile, which drops any suffix after a NUL character, checks the "special:" prefix
 * and keeps the canonical path inside the base folder. queryDocument and queryChildren build
 * MatrixCursor rows through addRow with the provider's default projection. openInputStream and
 * openDocument give read-only access.
 */
package unnamed;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;

import com.velvonor.file.explorer.provider.SpecialDocProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.util.AppPaths;
import util.FileUtils;

/**
 * SpecialDocProvider's root "special": the app's own folder on shared storage (AppPaths.APP_DIR).
 * Its document ids are "special:" and the path below that folder ("special:Received/a.txt"); a
 * suffix after "\0" is ignored. Documents are read only.
 */
public final class SpecialRoot {
    public final String id = "special";

    public File getBaseDir() {
        return new File(AppPaths.APP_DIR);
    }

    /** The file of a document id of this root; FileNotFoundException when there is none. */
    public File getFile(String documentId) throws FileNotFoundException {
        // Only the part before the first NUL counts, so "special:a.txt\0x" resolves like
        // "special:a.txt".
        int nul = documentId.indexOf('\0');
        String id = nul >= 0 ? documentId.substring(0, nul) : documentId;
        if (!id.startsWith(this.id + ":")) throw new FileNotFoundException(documentId);
        // For "special:Received/a.txt" the relative part is "Received/a.txt"; for "special:" it is
        // empty, and the base folder itself is meant.
        String relative = id.substring(this.id.length() + 1);
        File base = getBaseDir();
        File file = relative.isEmpty() ? base : new File(base, relative);
        try {
            // Canonical paths resolve ".." and links, so "special:../x" lands outside the base and
            // is refused. Adding the separator to the prefix keeps a sibling folder whose name
            // begins with the base's name from passing.
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
                throw new FileNotFoundException(documentId);
            }
        } catch (IOException e) {
            // A path that cannot be canonicalized is reported as a missing document, so callers
            // see a single exception type.
            throw new FileNotFoundException(documentId);
        }
        if (!file.exists()) throw new FileNotFoundException(documentId);
        return file;
    }

    public Cursor queryDocument(String documentId) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(SpecialDocProvider.defaultProjection);
        addRow(cursor, stripSuffix(documentId), getFile(documentId));
        return cursor;
    }

    public Cursor queryChildren(String documentId) throws FileNotFoundException {
        File dir = getFile(documentId);
        MatrixCursor cursor = new MatrixCursor(SpecialDocProvider.defaultProjection);
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a readable directory; that case yields an empty
        // cursor instead of failing.
        if (files == null) return cursor;
        String parent = stripSuffix(documentId);
        // Child ids extend the parent id: "special:" plus "a" gives "special:a", and
        // "special:Received" plus "a" gives "special:Received/a".
        String prefix = parent.endsWith(":") ? parent : parent + "/";
        for (File file : files) {
            addRow(cursor, prefix + file.getName(), file);
        }
        return cursor;
    }

    public InputStream openInputStream(String documentId, long startOffset) throws FileNotFoundException {
        FileInputStream in = new FileInputStream(getFile(documentId));
        try {
            // Moving the channel position skips the first startOffset bytes; a failing seek
            // surfaces as FileNotFoundException.
            if (startOffset > 0) in.getChannel().position(startOffset);
        } catch (IOException e) {
            throw new FileNotFoundException(documentId);
        }
        return in;
    }

    public ParcelFileDescriptor openDocument(String documentId, String mode) throws FileNotFoundException {
        // Any mode other than plain read, such as "w" or "rw", is refused before the file is
        // looked up.
        if (ParcelFileDescriptor.parseMode(mode) != ParcelFileDescriptor.MODE_READ_ONLY) {
            throw new FileNotFoundException("Read only: " + documentId);
        }
        return ParcelFileDescriptor.open(getFile(documentId), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static String stripSuffix(String documentId) {
        int nul = documentId.indexOf('\0');
        return nul >= 0 ? documentId.substring(0, nul) : documentId;
    }

    /**
     * Flags 0 grant no write, delete or rename. Size is null for folders, and both "path" and
     * "display_path" carry the absolute path.
     */
    private void addRow(MatrixCursor cursor, String documentId, File file) {
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_MIME_TYPE, FileUtils.getFileMimeType(file))
                .add("path", file.getAbsolutePath())
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_FLAGS, 0)
                .add(Document.COLUMN_SIZE, file.isDirectory() ? null : file.length())
                .add("display_path", file.getAbsolutePath());
    }
}
