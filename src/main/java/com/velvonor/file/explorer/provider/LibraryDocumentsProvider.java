/*
 * Serves a set of file libraries as a document provider, with the list of libraries and each
 * library's files supplied by a subclass through getLibraries and findFiles. queryRoots turns each
 * library into one root. A library's own document id is answered as a directory named by its
 * title. Any other id is read as "type:path" and resolved to a local file by getFileForDocId.
 * queryChildDocuments lists a library's files, or a folder's children, and builds each child's id
 * as the parent's type plus ":" plus its absolute path, so children stay in the same library's id
 * space. openDocument opens the resolved local file directly.
 */
package com.velvonor.file.explorer.provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import app.store.StorageIndexer;
import file.info.FileInfo;
import model.DocumentInfo;
import util.FileUtils;

/**
 * The libraries (images, documents, archives, ...) as documents. Each library is a root whose
 * document lists the library's files, found in the file index; a file or folder of a library has
 * the id "type:/absolute/path" and is opened from its path.
 */
public abstract class LibraryDocumentsProvider extends DocumentsProvider {
    /**
     * Columns used for roots when the caller passes a null projection; queryRoots fills every one
     * of them.
     */
    private static final String[] DEFAULT_ROOT_PROJECTION = {
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_ICON, Root.COLUMN_TITLE,
            Root.COLUMN_DOCUMENT_ID, Root.COLUMN_MIME_TYPES,
    };
    /** The storage provider's document columns. */
    public static final String[] PROJECTION = ExternalStorageProvider.DEFAULT_DOCUMENT_PROJECTION;

    /** One library: its root, the document listing it, and the type its files' ids start with. */
    public static final class Library {
        /**
         * Matched only by queryRoots; the root's document is documentId, not this value.
         */
        public final String rootId;
        /**
         * Compared by findLibrary against incoming ids; a match is treated as the library itself
         * rather than as a "type:path" file id.
         */
        public final String documentId;
        /**
         * Prefix given to the ids of the library's files, as in "image:/sdcard/a.jpg";
         * queryChildDocuments also takes it back out of a folder id to label that folder's
         * children.
         */
        public final String type;
        /**
         * String resource id, resolved through getContext().getString for root titles and the
         * library document's display name.
         */
        public final int title;
        public final int icon;
        /**
         * Put as-is into Root.COLUMN_MIME_TYPES.
         */
        public final String mimeTypes;

        public Library(String rootId, String documentId, String type, int title, int icon, String mimeTypes) {
            this.rootId = rootId;
            this.documentId = documentId;
            this.type = type;
            this.title = title;
            this.icon = icon;
            this.mimeTypes = mimeTypes;
        }
    }

    /**
     * Order here is the order of roots in queryRoots, and findLibrary returns the first library
     * whose documentId matches.
     */
    public abstract Library[] getLibraries();

    /** The files the library lists (FileInfo of the finders). */
    public abstract List<FileInfo> findFiles(Library library);

    /** The children a folder of the library lists: all of them here. */
    public List<FileInfo> findFiles(String type, File folder) {
        // A null from listFiles (not a folder, or an I/O error) gives an empty list; subfolders
        // are included and nothing is filtered.
        List<FileInfo> files = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) files.add(new FileInfo(child.getPath()));
        }
        return files;
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up: every query reads the libraries and the file system when it runs.
        return true;
    }

    /** Brings the file index up to date with the storage before a finder reads it. */
    public static void awaitIndex() {
        try {
            // get() blocks the calling thread until the refresh future completes.
            StorageIndexer.refresh().get();
        } catch (Exception e) {
            // A failed walk leaves the index as it was; the finders still read that.
            e.printStackTrace();
        }
    }

    /**
     * Linear scan; null means the id is not a library's, and callers then parse it as "type:path".
     */
    protected Library findLibrary(String documentId) {
        for (Library library : getLibraries()) {
            if (library.documentId.equals(documentId)) return library;
        }
        return null;
    }

    /**
     * "image:/sdcard/a.jpg" splits at 5 and gives "/sdcard/a.jpg"; an id with no colon, a relative
     * path or a path that does not exist throws FileNotFoundException.
     */
    private static File getFileForDocId(String docId) throws FileNotFoundException {
        int split = docId.indexOf(':');
        File file = new File(docId.substring(split + 1));
        if (split < 0 || !file.isAbsolute() || !file.exists()) {
            throw new FileNotFoundException("Missing file for " + docId);
        }
        return file;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // Roots are marked local only and carry no create flag, so no root advertises new
        // documents.
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        for (Library library : getLibraries()) {
            MatrixCursor.RowBuilder row = result.newRow();
            row.add(Root.COLUMN_ROOT_ID, library.rootId);
            row.add(Root.COLUMN_FLAGS, Root.FLAG_LOCAL_ONLY);
            row.add(Root.COLUMN_ICON, library.icon);
            row.add(Root.COLUMN_TITLE, getContext().getString(library.title));
            row.add(Root.COLUMN_DOCUMENT_ID, library.documentId);
            row.add(Root.COLUMN_MIME_TYPES, library.mimeTypes);
        }
        return result;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        // A library id gets a single directory row with flags 0; any other id goes through
        // getFileForDocId, so an unknown or stale path throws instead of returning an empty
        // cursor.
        MatrixCursor result = new MatrixCursor(projection != null ? projection : PROJECTION);
        Library library = findLibrary(documentId);
        if (library != null) {
            MatrixCursor.RowBuilder row = result.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, documentId);
            row.add(Document.COLUMN_DISPLAY_NAME, getContext().getString(library.title));
            row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            row.add(Document.COLUMN_FLAGS, 0);
        } else {
            includeFile(result, documentId, getFileForDocId(documentId));
        }
        return result;
    }

    /** A library lists its files; a folder of a library (downloads, hidden media) its children. */
    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : PROJECTION);
        Library library = findLibrary(parentDocumentId);
        String type;
        List<FileInfo> files;
        if (library != null) {
            type = library.type;
            files = findFiles(library);
        } else {
            File folder = getFileForDocId(parentDocumentId);
            // getFileForDocId has already rejected ids without a colon, so indexOf is never -1
            // here.
            type = parentDocumentId.substring(0, parentDocumentId.indexOf(':'));
            files = findFiles(type, folder);
        }
        for (FileInfo info : files) {
            // A folder "image:/sdcard/DCIM" gives its child the id "image:/sdcard/DCIM/x.jpg".
            File file = new File(info.path);
            includeFile(result, type + ":" + file.getAbsolutePath(), file);
        }
        return result;
    }

    private static void includeFile(MatrixCursor result, String docId, File file) {
        MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, docId);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        // Directories report a null size; files report their byte length.
        row.add(Document.COLUMN_SIZE, file.isDirectory() ? null : file.length());
        row.add(Document.COLUMN_MIME_TYPE, FileUtils.getFileMimeType(file));
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        // Flags 0: rows offer no write, delete, rename or move.
        row.add(Document.COLUMN_FLAGS, 0);
        row.add(DocumentInfo.COLUMN_PATH, file.getAbsolutePath());
        row.add(DocumentInfo.COLUMN_DISPLAY_PATH, file.getAbsolutePath());
    }

    @Override
    public String getDocumentType(String documentId) throws FileNotFoundException {
        if (findLibrary(documentId) != null) return Document.MIME_TYPE_DIR;
        File file = getFileForDocId(documentId);
        // Files get a type from their name here, while includeFile uses getFileMimeType on the
        // file itself; the two helpers are separate.
        return file.isDirectory() ? Document.MIME_TYPE_DIR : util.FileUtils.getMimeTypeFromName(file.getName());
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        // The document is opened in place in the requested mode, with no copy.
        return ParcelFileDescriptor.open(getFileForDocId(documentId), ParcelFileDescriptor.parseMode(mode));
    }
}
