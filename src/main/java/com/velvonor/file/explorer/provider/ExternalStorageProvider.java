/*
 * Serves files under the primary shared-storage directory as documents, plus a favourites root
 * whose children are the bookmarked folders read from ExplorerProvider. Incoming ids go through
 * getFileForDocId: it accepts only the primary root, rejects ".." segments and requires the file
 * to exist. getDocIdForFile maps a file back to an id and returns null outside that directory.
 * Lookup, listing and search build MatrixCursor rows through includeFile, which works out each
 * row's flags. Create, rename, delete, copy and move change the disk first and then notify the
 * parent folder's children uri so open listings refresh. Copy and move also report progress to a
 * CopyTask when one is current on the thread.
 */
package com.velvonor.file.explorer.provider;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import com.velvonor.file.explorer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Locale;

import app.progress.ProgressInfo;
import app.task.CopyTask;
import model.DocumentInfo;
import util.FileUtils;

/**
 * Shared storage as documents. Document ids are "rootId:relative/path"; the primary root is
 * Environment.getExternalStorageDirectory().
 */
public class ExternalStorageProvider extends DocumentsProvider {
    /**
     * Every document, children and roots uri this class builds or notifies uses this authority.
     */
    public static final String AUTHORITY = "com.velvonor.file.explorer.externalstorage.documents";
    public static final String ROOT_ID_PRIMARY = "primary";
    /** The favourites root: its one document lists the bookmarked folders. */
    public static final String ROOT_ID_BOOKMARKS = "bookmark_folder";

    /**
     * "capacity_bytes" and the path column are extra columns beyond the platform's Root set.
     */
    private static final String[] DEFAULT_ROOT_PROJECTION = {
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_ICON, Root.COLUMN_TITLE, Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID, Root.COLUMN_AVAILABLE_BYTES, "capacity_bytes", DocumentInfo.COLUMN_PATH,
    };
    static final String[] DEFAULT_DOCUMENT_PROJECTION = {
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, DocumentInfo.COLUMN_PATH,
            DocumentInfo.COLUMN_DISPLAY_PATH,
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File primaryDir() {
        return Environment.getExternalStorageDirectory();
    }

    /** The document uri of a file under shared storage, or null for any other path. */
    public static Uri getUriForPath(String path) {
        if (path == null) return null;
        String docId = getDocIdForFile(new File(path));
        return docId != null ? DocumentsContract.buildDocumentUri(AUTHORITY, docId) : null;
    }

    /**
     * Example with root /storage/emulated/0: the root itself gives "primary:", and
     * /storage/emulated/0/Download/a.txt gives "primary:Download/a.txt". /storage/emulated/01
     * gives null, because the prefix test includes the trailing "/".
     */
    private static String getDocIdForFile(File file) {
        String rootPath = primaryDir().getAbsolutePath();
        String path = file.getAbsolutePath();
        if (path.equals(rootPath)) {
            path = "";
        } else if (path.startsWith(rootPath + "/")) {
            path = path.substring(rootPath.length() + 1);
        } else {
            return null;
        }
        return ROOT_ID_PRIMARY + ":" + path;
    }

    /**
     * Reverse of getDocIdForFile. "primary:DCIM/a.jpg" splits at the first colon into root
     * "primary" and path "DCIM/a.jpg". "primary" with no colon gives the root folder. Any other
     * root, including the favourites and bookmark roots, throws FileNotFoundException.
     */
    private static File getFileForDocId(String docId) throws FileNotFoundException {
        int split = docId.indexOf(':');
        String rootId = split >= 0 ? docId.substring(0, split) : docId;
        if (!ROOT_ID_PRIMARY.equals(rootId)) {
            throw new FileNotFoundException("No root for " + rootId);
        }
        String path = split >= 0 ? docId.substring(split + 1) : "";
        // Only segments exactly equal to ".." are rejected, so an id cannot name a file above the
        // storage directory by climbing; names like "..." pass.
        for (String segment : path.split("/")) {
            if (segment.equals("..")) throw new FileNotFoundException("Invalid path in " + docId);
        }
        File file = path.isEmpty() ? primaryDir() : new File(primaryDir(), path);
        // Existence is required, so callers such as createDocument and copyDocument cannot use
        // this method for a target that does not exist yet.
        if (!file.exists()) {
            throw new FileNotFoundException("Missing file for " + docId + " at " + file);
        }
        return file;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        File dir = primaryDir();
        MatrixCursor.RowBuilder row = result.newRow();
        row.add(Root.COLUMN_ROOT_ID, ROOT_ID_PRIMARY);
        // The storage root supports search, creation and child checks; the favourites and bookmark
        // roots added below advertise fewer flags.
        row.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_LOCAL_ONLY
                | Root.FLAG_SUPPORTS_SEARCH | Root.FLAG_SUPPORTS_IS_CHILD);
        row.add(Root.COLUMN_ICON, R.drawable.ic_root_internal);
        row.add(Root.COLUMN_TITLE, getContext().getString(R.string.root_internal_storage));
        // Always "primary:" here.
        row.add(Root.COLUMN_DOCUMENT_ID, getDocIdForFile(dir));
        row.add(Root.COLUMN_AVAILABLE_BYTES, dir.getUsableSpace());
        row.add("capacity_bytes", dir.getTotalSpace());
        row.add(DocumentInfo.COLUMN_PATH, dir.getAbsolutePath());
        // The favourites root's document id equals its root id, and queryDocument,
        // queryChildDocuments and getDocumentType each test for it before parsing an id.
        row = result.newRow();
        row.add(Root.COLUMN_ROOT_ID, ROOT_ID_BOOKMARKS);
        row.add(Root.COLUMN_FLAGS, Root.FLAG_LOCAL_ONLY);
        row.add(Root.COLUMN_ICON, R.drawable.ic_root_folder);
        row.add(Root.COLUMN_TITLE, getContext().getString(R.string.menu_bookmark));
        row.add(Root.COLUMN_DOCUMENT_ID, ROOT_ID_BOOKMARKS);
        // The bookmarked folders kept in ExplorerProvider, each as a root of its own.
        try (Cursor bookmarks = queryBookmarks()) {
            // queryBookmarks may return null, which skips the loop; try-with-resources tolerates a
            // null resource.
            while (bookmarks != null && bookmarks.moveToNext()) {
                // Column 2 is path, and columns 0 and 1 below are _id and title, following the
                // projection in queryBookmarks.
                File folder = new File(bookmarks.getString(2));
                // Bookmarks whose folder is gone or is no longer a directory are left out.
                if (!folder.isDirectory()) continue;
                MatrixCursor.RowBuilder bookmark = result.newRow();
                // Root ids are "bookmark" plus the row id, e.g. "bookmark7".
                bookmark.add(Root.COLUMN_ROOT_ID, "bookmark" + bookmarks.getLong(0));
                bookmark.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_LOCAL_ONLY);
                bookmark.add(Root.COLUMN_ICON, R.drawable.ic_root_folder);
                bookmark.add(Root.COLUMN_TITLE, bookmarks.getString(1));
                // getDocIdForFile gives null here for a folder outside primary storage.
                bookmark.add(Root.COLUMN_DOCUMENT_ID, getDocIdForFile(folder));
                bookmark.add(DocumentInfo.COLUMN_PATH, folder.getAbsolutePath());
            }
        } catch (RuntimeException ignored) {
            // No bookmarks provider: only the storage root.
        }
        // A notifyChange on the roots uri makes clients query the roots again.
        result.setNotificationUri(getContext().getContentResolver(), DocumentsContract.buildRootsUri(AUTHORITY));
        return result;
    }

    /**
     * Reports failure as null rather than throwing, so both callers treat an unavailable bookmarks
     * provider as an empty list.
     */
    private Cursor queryBookmarks() {
        try {
            return getContext().getContentResolver().query(ExplorerProvider.bookmarksUri(),
                    new String[]{"_id", "title", "path"}, null, null, null);
        } catch (RuntimeException e) {
            // No bookmarks provider: no bookmarks.
            return null;
        }
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        // The favourites document row fills only id, name and mime type; its other columns stay
        // null.
        if (ROOT_ID_BOOKMARKS.equals(documentId)) {
            MatrixCursor.RowBuilder row = result.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, documentId);
            row.add(Document.COLUMN_DISPLAY_NAME, getContext().getString(R.string.menu_bookmark));
            row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            return result;
        }
        includeFile(result, documentId, getFileForDocId(documentId));
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        // The favourites folder lists bookmarks as its children instead of reading the disk.
        if (ROOT_ID_BOOKMARKS.equals(parentDocumentId)) {
            try (Cursor bookmarks = queryBookmarks()) {
                while (bookmarks != null && bookmarks.moveToNext()) {
                    File folder = new File(bookmarks.getString(2));
                    // Only existing folders inside primary storage are listed. The id check keeps
                    // includeFile from getting a folder whose id would be null.
                    if (folder.isDirectory() && getDocIdForFile(folder) != null) includeFile(result, null, folder);
                }
            }
            // ExplorerProvider notifies this uri on bookmark inserts, updates and deletes, so the
            // favourites listing reloads.
            result.setNotificationUri(getContext().getContentResolver(), ExplorerProvider.bookmarksUri());
            return result;
        }
        File parent = getFileForDocId(parentDocumentId);
        // listFiles returns null when the path is not a directory or cannot be read; the cursor
        // then stays empty.
        File[] children = parent.listFiles();
        if (children != null) {
            for (File file : children) {
                includeFile(result, null, file);
            }
        }
        result.setNotificationUri(getContext().getContentResolver(),
                DocumentsContract.buildChildDocumentsUri(AUTHORITY, parentDocumentId));
        return result;
    }

    @Override
    public Cursor querySearchDocuments(String rootId, String query, String[] projection)
            throws FileNotFoundException {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        // The match is a case-insensitive substring test; Locale.ROOT keeps lower-casing the same
        // on every device locale.
        String needle = query.toLowerCase(Locale.ROOT);
        LinkedList<File> pending = new LinkedList<>();
        // Appending ":" turns the root id into the root folder's document id. Any root other than
        // "primary" throws FileNotFoundException here.
        pending.add(getFileForDocId(rootId + ":"));
        // Breadth-first walk. The 100-row cap is checked only between directories, so one
        // directory with many matches can push the count past 100.
        while (!pending.isEmpty() && result.getCount() < 100) {
            File dir = pending.removeFirst();
            File[] children = dir.listFiles();
            if (children == null) continue;
            for (File file : children) {
                if (file.getName().toLowerCase(Locale.ROOT).contains(needle)) includeFile(result, null, file);
                // Every directory is queued, matching or not, so matches deeper down are still
                // found.
                if (file.isDirectory()) pending.add(file);
            }
        }
        return result;
    }

    private void includeFile(MatrixCursor result, String docId, File file) {
        // Callers pass null except queryDocument, which already holds the id.
        if (docId == null) docId = getDocIdForFile(file);
        // The root's id, "primary:", ends with a colon.
        boolean isRoot = docId.endsWith(":");
        int flags = 0;
        if (file.canWrite()) {
            // The storage root itself can only receive new documents.
            if (!isRoot) {
                flags |= Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                        | Document.FLAG_SUPPORTS_MOVE | Document.FLAG_SUPPORTS_REMOVE;
            }
            if (file.isDirectory()) flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
            else flags |= Document.FLAG_SUPPORTS_WRITE;
        }
        // Copy is offered for every document but the root, even when it is not writable.
        if (!isRoot) flags |= Document.FLAG_SUPPORTS_COPY;
        String mimeType = FileUtils.getFileMimeType(file);
        // Image mime types get the thumbnail flag, matching openDocumentThumbnail, which serves
        // the image file itself.
        if (mimeType.startsWith("image/")) flags |= Document.FLAG_SUPPORTS_THUMBNAIL;
        // The root row shows the storage's display name instead of its folder name.
        String name = isRoot ? getContext().getString(R.string.root_internal_storage) : file.getName();
        MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, docId);
        row.add(Document.COLUMN_DISPLAY_NAME, name);
        // Directories report a null size, so the column stays empty rather than showing a
        // directory entry's length.
        row.add(Document.COLUMN_SIZE, file.isDirectory() ? null : file.length());
        row.add(Document.COLUMN_MIME_TYPE, mimeType);
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        row.add(Document.COLUMN_FLAGS, flags);
        row.add(DocumentInfo.COLUMN_PATH, file.getAbsolutePath());
        // Both path columns carry the absolute path.
        row.add(DocumentInfo.COLUMN_DISPLAY_PATH, file.getAbsolutePath());
    }

    @Override
    public String getDocumentType(String documentId) throws FileNotFoundException {
        // Checked first because getFileForDocId throws for this id.
        if (ROOT_ID_BOOKMARKS.equals(documentId)) return Document.MIME_TYPE_DIR;
        return FileUtils.getFileMimeType(getFileForDocId(documentId));
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // A prefix test on ids only; nothing is read from disk. Parent "primary:" matches any
        // primary id, including itself. Parent "primary:DCIM" matches "primary:DCIM/x" but not
        // "primary:DCIM2", because of the added "/".
        return documentId.startsWith(parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/");
    }

    @Override
    public DocumentsContract.Path findDocumentPath(String parentDocumentId, String childDocumentId)
            throws FileNotFoundException {
        // Walks up from the child to the top folder and adds each id at the front. Child
        // "primary:DCIM/a.jpg" with a null parent gives ["primary:", "primary:DCIM",
        // "primary:DCIM/a.jpg"].
        File file = getFileForDocId(childDocumentId);
        File top = parentDocumentId != null ? getFileForDocId(parentDocumentId) : primaryDir();
        LinkedList<String> path = new LinkedList<>();
        while (file != null) {
            path.addFirst(getDocIdForFile(file));
            if (file.equals(top)) break;
            file = file.getParentFile();
        }
        // The platform expects a root id only when no parent was given, so a null parent gives
        // "primary" and any other case gives null.
        return new DocumentsContract.Path(parentDocumentId == null ? ROOT_ID_PRIMARY : null, path);
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        File file = getFileForDocId(documentId);
        // parseMode accepts the platform's mode strings such as "r", "w" and "rwt", and throws
        // IllegalArgumentException for others.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** Images are their own thumbnails; the caller scales them to the size it asks for. */
    @Override
    public AssetFileDescriptor openDocumentThumbnail(String documentId, Point sizeHint, CancellationSignal signal)
            throws FileNotFoundException {
        File file = getFileForDocId(documentId);
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        // Offset 0 and unknown length hand over the whole file.
        return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    /** A name not yet taken in the folder: "a.txt", then "a (1).txt", "a (2).txt", ... */
    private static File uniqueFile(File parent, String displayName) {
        // Example: "a.txt" splits at the dot into "a" and ".txt", so the first free name is "a
        // (1).txt". For ".bashrc" the dot is at 0, so no extension is split and the result is
        // ".bashrc (1)". For "x.tar.gz" only the last dot counts, giving "x.tar (1).gz".
        File file = new File(parent, displayName);
        int dot = displayName.lastIndexOf('.');
        String base = dot > 0 ? displayName.substring(0, dot) : displayName;
        String ext = dot > 0 ? displayName.substring(dot) : "";
        for (int n = 1; file.exists(); n++) {
            file = new File(parent, base + " (" + n + ")" + ext);
        }
        return file;
    }

    private void notifyChildren(File dir) {
        // A folder outside primary storage has no id, so no change is sent.
        String docId = getDocIdForFile(dir);
        if (docId != null) {
            getContext().getContentResolver().notifyChange(
                    DocumentsContract.buildChildDocumentsUri(AUTHORITY, docId), null, false);
        }
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        File parent = getFileForDocId(parentDocumentId);
        // Checked before the name so a file id used as the parent fails clearly.
        if (!parent.isDirectory()) throw new IllegalArgumentException("Parent is not a directory");
        requireSingleName(displayName);
        // A taken name gets a numbered variant, so the returned id can differ from the requested
        // name, e.g. "primary:a (1).txt".
        File file = uniqueFile(parent, displayName);
        boolean created;
        try {
            // The directory mime type makes a folder; any other type makes an empty file.
            created = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Failed to create " + file, e);
        }
        // mkdir and createNewFile return false without throwing, for example when the name was
        // taken in the meantime.
        if (!created) throw new IllegalStateException("Failed to create " + file);
        notifyChildren(parent);
        return getDocIdForFile(file);
    }

    /** A folder cannot go into itself or its own subfolders. */
    private static void requireOutside(File source, File targetParent) {
        // Example: source /x/A with target /x/A/B is refused, while /x/AB passes because of the
        // "/" in the test.
        String sourcePath = source.getAbsolutePath();
        String targetPath = targetParent.getAbsolutePath();
        if (targetPath.equals(sourcePath) || targetPath.startsWith(sourcePath + "/")) {
            throw new IllegalArgumentException("Can't copy or move a folder into itself");
        }
    }

    private static void requireNotRoot(String documentId) {
        // The id "primary:" is the only shape that ends with ":" among ids this provider builds
        // for folders it lists.
        if (documentId.endsWith(":")) throw new IllegalArgumentException("The storage root cannot change");
    }

    private static void requireSingleName(String displayName) {
        // A name containing "/" would place the file in another folder, so it is refused. Create
        // and rename share this check.
        if (displayName.indexOf('/') >= 0) throw new IllegalArgumentException("Invalid name " + displayName);
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        requireNotRoot(documentId);
        File before = getFileForDocId(documentId);
        requireSingleName(displayName);
        File after = new File(before.getParentFile(), displayName);
        // Rename never overwrites; renaming to the current name also lands here, because that file
        // exists.
        if (after.exists()) throw new IllegalStateException("Already exists " + after);
        if (!before.renameTo(after)) throw new IllegalStateException("Failed to rename to " + after);
        notifyChildren(before.getParentFile());
        String afterId = getDocIdForFile(after);
        // Under the platform contract, null means the id did not change.
        return documentId.equals(afterId) ? null : afterId;
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        requireNotRoot(documentId);
        File file = getFileForDocId(documentId);
        // deleteRecursive stops at the first failure, and anything already deleted stays deleted.
        if (!deleteRecursive(file)) throw new IllegalStateException("Failed to delete " + file);
        notifyChildren(file.getParentFile());
    }

    @Override
    public void removeDocument(String documentId, String parentDocumentId) throws FileNotFoundException {
        // The parent id is ignored: removing means deleting the document outright.
        deleteDocument(documentId);
    }

    private static boolean deleteRecursive(File file) {
        // listFiles is called only for directories; a null listing still lets delete be tried on
        // the folder itself.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                if (!deleteRecursive(child)) return false;
            }
        }
        return file.delete();
    }

    @Override
    public String copyDocument(String sourceDocumentId, String targetParentDocumentId) throws FileNotFoundException {
        File source = getFileForDocId(sourceDocumentId);
        File targetParent = getFileForDocId(targetParentDocumentId);
        // Checked before anything is written, so a refused copy leaves no partial target.
        requireOutside(source, targetParent);
        File target = uniqueFile(targetParent, source.getName());
        try {
            copyRecursive(source, target);
        } catch (IOException e) {
            // A failed or cancelled copy removes the partial target, so no half-copied file or
            // folder is left under the new name.
            deleteRecursive(target);
            throw new IllegalStateException("Failed to copy " + source, e);
        }
        notifyChildren(targetParent);
        return getDocIdForFile(target);
    }

    /**
     * Copies a file or a folder tree. Inside a CopyTask (the provider runs in the app's process,
     * on the task's thread) each file is counted in the task's progress and a cancel stops the copy.
     */
    private static void copyRecursive(File source, File target) throws IOException {
        // Reads the CopyTask current on this thread; with none, the copy runs without progress or
        // cancelling.
        CopyTask task = CopyTask.CURRENT.get();
        ProgressInfo info = task != null ? task.progress : null;
        // Counts every file and folder entered, folders included.
        if (info != null) info.currentCount += 1;
        if (source.isDirectory()) {
            // mkdirs returns false when the folder already exists, so the isDirectory check
            // accepts an existing folder.
            if (!target.mkdirs() && !target.isDirectory()) throw new IOException("Failed to create " + target);
            File[] children = source.listFiles();
            if (children == null) return;
            for (File child : children) {
                copyRecursive(child, new File(target, child.getName()));
            }
            return;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            if (info != null) {
                info.currentName = source.getName();
                info.currentLength = source.length();
                info.currentProgress = 0;
            }
            byte[] buffer = new byte[64 * 1024];
            int n;
            // read returns -1 at end of file, so the loop stops there.
            while ((n = in.read(buffer)) > 0) {
                // Cancel is checked after each read and before writing, and the thrown IOException
                // makes the caller delete the target.
                if (task != null && task.isCancelled()) throw new IOException("Copy cancelled");
                out.write(buffer, 0, n);
                if (info != null) {
                    info.totalProgress += n;
                    info.currentProgress += n;
                    // Progress is published once per 64 KB buffer.
                    task.publishProgress(info);
                }
            }
        }
        // Runs after both streams have closed, so the copy keeps the source's modification time.
        target.setLastModified(source.lastModified());
    }

    @Override
    public String moveDocument(String sourceDocumentId, String sourceParentDocumentId, String targetParentDocumentId)
            throws FileNotFoundException {
        requireNotRoot(sourceDocumentId);
        File source = getFileForDocId(sourceDocumentId);
        File targetParent = getFileForDocId(targetParentDocumentId);
        requireOutside(source, targetParent);
        File target = uniqueFile(targetParent, source.getName());
        // renameTo can fail, for example across file systems; the move then falls back to
        // copy-then-delete.
        if (!source.renameTo(target)) {
            try {
                copyRecursive(source, target);
            } catch (IOException e) {
                deleteRecursive(target);
                throw new IllegalStateException("Failed to move " + source, e);
            }
            // The source is deleted only after the whole copy succeeded; the result of that delete
            // is not checked.
            deleteRecursive(source);
        }
        // Both the old and new parent folders change, so both listings are notified.
        notifyChildren(source.getParentFile());
        notifyChildren(targetParent);
        return getDocIdForFile(target);
    }
}
