/*
 * Exposes each signed-in account of every CloudFileSystem in JalteTiaRegistry as a documents root,
 * turning document calls into that file system's calls for the account. rootOf and pathOf split
 * each document id into the drive and the path, and each create, delete, rename and move ends with
 * a notify on the parent folder's children uri, which queryChildDocuments registers so open
 * listings reload. One background thread, uploads, runs both the quota asks behind the roots'
 * space columns and the upload that follows the close of each writable descriptor. Reads and
 * writes go through a temporary file in cache/cloud, and thumbnails through a temporary PNG there.
 */
package com.velvonor.file.explorer.provider;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.util.Log;

import com.velvonor.file.explorer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.concurrent.BackgroundExecutor;
import app.fileutil.ContentNotifier;
import app.util.FileUtils;
import jaltetia.CloudFileObject;
import jaltetia.CloudFileSystem;
import jaltetia.FileSystemOptions;
import jaltetia.JalteTiaRegistry;
import jaltetia.JalteTiaUser;
import model.DocumentInfo;
import model.RootInfo;
import pipe.PipeOutputStream;
import thumbnail.ThumbnailResult;
import unnamed.Toaster;

/**
 * The signed-in cloud drives as documents: one root for each account of each file system in
 * JalteTiaRegistry. A document id is "rootId:path", the path within the drive ("/" for its top).
 * Reads come through a copy in the cache; a written copy goes up when its descriptor is closed.
 */
public class CloudStorageProvider extends DocumentsProvider {
    public static final String AUTHORITY = RootInfo.AUTHORITY_CLOUD;
    private static final String TAG = "CloudStorage";
    /** How long a drive's used and total space are shown before they are asked for again. */
    private static final long QUOTA_AGE = 60_000;

    /**
     * capacity_bytes is a column of this app's own, and COLUMN_PATH on a root carries the
     * account's unique key, not a path.
     */
    private static final String[] DEFAULT_ROOT_PROJECTION = {
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_ICON, Root.COLUMN_TITLE, Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID, Root.COLUMN_AVAILABLE_BYTES, "capacity_bytes", DocumentInfo.COLUMN_PATH,
    };
    /**
     * Documents share the local storage provider's columns, so both kinds of cursor read alike.
     */
    private static final String[] DEFAULT_DOCUMENT_PROJECTION = ExternalStorageProvider.DEFAULT_DOCUMENT_PROJECTION;

    /** One account's drive: the root it is shown as. */
    public static final class CloudRoot {
        public final String rootId;
        public final CloudFileSystem fs;
        public final JalteTiaUser user;

        CloudRoot(CloudFileSystem fs, JalteTiaUser user) {
            this.rootId = getRootId(user);
            this.fs = fs;
            this.user = user;
        }
    }

    /** Used and total bytes of each root, with the time they were asked for. */
    private final Map<String, long[]> quotas = new HashMap<>();
    /**
     * One thread, serially: a quota ask waits behind any upload posted before it, and uploads
     * follow one another.
     */
    private Handler uploads;

    /**
     * Started once, in onCreate, before any query can post to it.
     */
    @Override
    public boolean onCreate() {
        HandlerThread thread = new HandlerThread("cloud-uploads");
        thread.start();
        uploads = new Handler(thread.getLooper());
        return true;
    }

    /** The root of an account: its file system's name and its id, with no ':' in it. */
    public static String getRootId(JalteTiaUser user) {
        // Uri.encode escapes ':' and '@' in the user id, e.g. "a:b" becomes "a%3Ab", so the id
        // part holds neither and rootOf can split on the first ':' and then the first '@'.
        return user.fileSystem + "@" + Uri.encode(user.userId);
    }

    /** The signed-in drive a document lies on. */
    private static CloudRoot rootOf(String documentId) throws FileNotFoundException {
        // Builds a fresh CloudRoot on each call, e.g. "fs@u1:/a.txt" gives file system "fs" and
        // user "u1"; an unknown file system, an empty name before '@', no '@' at all, or a user
        // loadUser cannot find all end in FileNotFoundException.
        int split = documentId.indexOf(':');
        String rootId = split >= 0 ? documentId.substring(0, split) : documentId;
        int at = rootId.indexOf('@');
        CloudFileSystem fs = at > 0 ? JalteTiaRegistry.getFileSystem(rootId.substring(0, at)) : null;
        JalteTiaUser user = fs != null ? fs.loadUser(Uri.decode(rootId.substring(at + 1))) : null;
        if (user == null) throw new FileNotFoundException("No signed-in drive for " + documentId);
        return new CloudRoot(fs, user);
    }

    /**
     * The text after the first ':' with a leading slash; a path may itself hold ':', which is why
     * only the first one splits.
     */
    private static String pathOf(String documentId) {
        return FileUtils.withLeadingSlash(documentId.substring(documentId.indexOf(':') + 1));
    }

    private static String documentId(CloudRoot root, String path) {
        return root.rootId + ":" + FileUtils.withLeadingSlash(path);
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        // One row per user per file system; a file system with no signed-in users adds none.
        for (CloudFileSystem fs : JalteTiaRegistry.registry.values()) {
            for (JalteTiaUser user : fs.listUsers()) {
                CloudRoot root = new CloudRoot(fs, user);
                // Null until a quota with a positive total has come back, and then both space
                // columns are -1.
                long[] quota = quota(root);
                MatrixCursor.RowBuilder row = result.newRow();
                row.add(Root.COLUMN_ROOT_ID, root.rootId);
                row.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD);
                row.add(Root.COLUMN_ICON, R.drawable.ic_root_cloud);
                row.add(Root.COLUMN_TITLE, fs.getFsName());
                row.add(Root.COLUMN_SUMMARY, user.userName);
                row.add(Root.COLUMN_DOCUMENT_ID, documentId(root, "/"));
                // Free space is total minus used, e.g. 3 GiB used of 15 GiB gives 12 GiB.
                row.add(Root.COLUMN_AVAILABLE_BYTES, quota != null ? quota[1] - quota[0] : -1);
                row.add("capacity_bytes", quota != null ? quota[1] : -1);
                row.add(DocumentInfo.COLUMN_PATH, user.getUniqueKey());
            }
        }
        // The roots uri, which the quota task notifies once fresh numbers differ.
        result.setNotificationUri(getContext().getContentResolver(), DocumentsContract.buildRootsUri(AUTHORITY));
        return result;
    }

    /**
     * The drive's used and total bytes as last asked for; when they are older than QUOTA_AGE (or
     * not known) they are asked for again off this thread, and the roots reload when they change.
     */
    private long[] quota(CloudRoot root) {
        // An entry is {used bytes, total bytes, time of the last ask}.
        long[] known;
        synchronized (quotas) {
            known = quotas.get(root.rootId);
            if (known != null && System.currentTimeMillis() - known[2] < QUOTA_AGE) {
                // A fresh entry returns without an ask; a total of 0, as after a first ask that
                // has not come back, reads as unknown.
                return known[1] > 0 ? known : null;
            }
            // Asked for once at a time: the entry's time holds off the next ask.
            quotas.put(root.rootId, new long[]{known != null ? known[0] : 0, known != null ? known[1] : 0,
                    System.currentTimeMillis()});
        }
        // The ask runs on the uploads thread, so it may wait behind uploads in progress.
        uploads.post(() -> {
            long[] usage = root.fs.getSpaceUsage(root.user);
            // A failed ask leaves the entry with its old numbers and the new time, so the next ask
            // waits another QUOTA_AGE.
            if (usage == null) return;
            boolean changed;
            synchronized (quotas) {
                long[] old = quotas.put(root.rootId, new long[]{usage[0], usage[1], System.currentTimeMillis()});
                // Only a change in used or total bytes counts; a new time alone does not reload
                // the roots.
                changed = old == null || old[0] != usage[0] || old[1] != usage[1];
            }
            if (changed) ContentNotifier.notifyRootsChanged(getContext(), AUTHORITY);
        });
        // The caller gets the previous numbers meanwhile, e.g. a root shown at 12 GiB free stays
        // so until the ask returns.
        return known != null && known[1] > 0 ? known : null;
    }

    private static void addRow(MatrixCursor result, CloudRoot root, CloudFileObject file) {
        // The drive's top is the entry whose path is "/"; it gets no delete, rename, move or copy
        // flags and shows the file system's name.
        boolean top = "/".equals(file.fullPath);
        // The mime type is guessed from the name alone, by util.FileUtils rather than the imported
        // app.util.FileUtils.
        String mimeType = file.isDir ? Document.MIME_TYPE_DIR : util.FileUtils.getMimeTypeFromName(file.name);
        // Folders accept new children, files accept writes through openDocument.
        int flags = file.isDir ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE;
        if (!top) flags |= Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME | Document.FLAG_SUPPORTS_MOVE
                | Document.FLAG_SUPPORTS_COPY;
        // Only image types offer a thumbnail, which openDocumentThumbnail asks the file system
        // for.
        if (mimeType.startsWith("image/")) flags |= Document.FLAG_SUPPORTS_THUMBNAIL;
        MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, documentId(root, file.fullPath));
        row.add(Document.COLUMN_DISPLAY_NAME, top ? root.fs.getFsName() : file.name);
        row.add(Document.COLUMN_SIZE, file.isDir ? null : file.size);
        row.add(Document.COLUMN_MIME_TYPE, mimeType);
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified);
        row.add(Document.COLUMN_FLAGS, flags);
        row.add(DocumentInfo.COLUMN_PATH, file.fullPath);
        // e.g. file system name "Cloud" and path "/docs/a.txt" show as "Cloud/docs/a.txt".
        row.add(DocumentInfo.COLUMN_DISPLAY_PATH, root.fs.getFsName() + file.fullPath);
    }

    /** A document's entry: the drive's top is known without asking the server. */
    private static CloudFileObject fileOf(CloudRoot root, String documentId) throws FileNotFoundException {
        String path = pathOf(documentId);
        // The top entry is built here without a server call.
        if ("/".equals(path)) return new CloudFileObject(root.user, "/", "", 0, true, 0, "", 0, null);
        CloudFileObject file = root.fs.getFileInfo(root.user, path, null);
        // An entry the file system does not know is a missing document.
        if (file == null) throw new FileNotFoundException(documentId);
        return file;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        CloudRoot root = rootOf(documentId);
        addRow(result, root, fileOf(root, documentId));
        return result;
    }

    /** The folder's entries as the server lists them now, or as cached when it can't be reached. */
    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        CloudRoot root = rootOf(parentDocumentId);
        FileSystemOptions options = new FileSystemOptions();
        options.reload = true;
        // A null list from listFiles is reported as a missing folder.
        List<CloudFileObject> files = root.fs.listFiles(root.user, pathOf(parentDocumentId), options);
        if (files == null) throw new FileNotFoundException("Can't list " + parentDocumentId);
        for (CloudFileObject file : files) addRow(result, root, file);
        // The same children uri notifyChildren sends, so changes made through this provider reload
        // the listing.
        result.setNotificationUri(getContext().getContentResolver(),
                DocumentsContract.buildChildDocumentsUri(AUTHORITY, parentDocumentId));
        return result;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // A plain prefix test on ids: "r:/docs" is a parent of "r:/docs/a.txt" but not of
        // "r:/docsx", and the top "r:/" already ends in "/".
        return documentId.startsWith(parentDocumentId.endsWith("/") ? parentDocumentId : parentDocumentId + "/");
    }

    /** The folders from the drive's top down to the document (which the move's source parent is asked of). */
    @Override
    public DocumentsContract.Path findDocumentPath(String parentDocumentId, String childDocumentId)
            throws FileNotFoundException {
        // Lists the ids from the top down, e.g. "r:/a/b.txt" gives "r:/", "r:/a", "r:/a/b.txt".
        CloudRoot root = rootOf(childDocumentId);
        List<String> ids = new java.util.ArrayList<>();
        String path = "";
        ids.add(documentId(root, "/"));
        for (String name : FileUtils.normalizePath(pathOf(childDocumentId)).split("/")) {
            if (name.isEmpty()) continue;
            path += "/" + name;
            ids.add(documentId(root, path));
        }
        // With a parent, the list starts at it, and the parent id must equal one of the built ids
        // exactly; the root id is set only when no parent was given.
        if (parentDocumentId != null) {
            int from = ids.indexOf(parentDocumentId);
            if (from < 0) throw new FileNotFoundException(childDocumentId + " is not in " + parentDocumentId);
            ids = ids.subList(from, ids.size());
        }
        return new DocumentsContract.Path(parentDocumentId == null ? root.rootId : null, ids);
    }

    private void notifyChildren(CloudRoot root, String path) {
        // Notifies the listing of the folder holding path; a path with no parent maps to the top.
        String parent = FileUtils.getParentPath(path);
        getContext().getContentResolver().notifyChange(
                DocumentsContract.buildChildDocumentsUri(AUTHORITY, documentId(root, parent != null ? parent : "/")),
                null, false);
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        CloudRoot root = rootOf(parentDocumentId);
        String parent = pathOf(parentDocumentId);
        // e.g. parent "/docs" and name "a.txt" give "/docs/a.txt".
        String path = FileUtils.join(parent, displayName);
        boolean created;
        if (Document.MIME_TYPE_DIR.equals(mimeType)) {
            // A folder keeps the requested name; only files get a free name below.
            created = root.fs.createFolder(root.user, parent, displayName);
        } else {
            // A new file is an empty upload, under a name not yet in the folder.
            for (int n = 1; root.fs.getFileInfo(root.user, path, null) != null; n++) {
                // Each try numbers the original name, e.g. "report.pdf" taken gives "report
                // (1).pdf", then "report (2).pdf"; a name with no dot or only a leading one, like
                // ".env", gets the number at the end.
                int dot = displayName.lastIndexOf('.');
                String name = dot > 0 ? displayName.substring(0, dot) + " (" + n + ")" + displayName.substring(dot)
                        : displayName + " (" + n + ")";
                path = FileUtils.join(parent, name);
            }
            // An upload of zero bytes, blocking until the file system reports its end.
            created = upload(root, path, new java.io.ByteArrayInputStream(new byte[0]), 0);
        }
        // Failure is an unchecked exception here, while a missing drive is FileNotFoundException.
        if (!created) throw new IllegalStateException("Failed to create " + displayName);
        notifyChildren(root, path);
        return documentId(root, path);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        CloudRoot root = rootOf(documentId);
        String path = pathOf(documentId);
        if (!root.fs.deleteFile(root.user, path)) throw new IllegalStateException("Failed to delete " + documentId);
        // Reloads the listing of the folder that held the item.
        notifyChildren(root, path);
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        CloudRoot root = rootOf(documentId);
        String path = pathOf(documentId);
        // The file system's rename takes the new name before the old path.
        if (!root.fs.rename(root.user, displayName, path)) {
            throw new IllegalStateException("Failed to rename " + documentId);
        }
        notifyChildren(root, path);
        // e.g. "/docs/a.txt" renamed to "b.txt" returns "r:/docs/b.txt".
        return documentId(root, FileUtils.join(FileUtils.getParentPath(path), displayName));
    }

    /** Within one drive only. */
    @Override
    public String moveDocument(String sourceDocumentId, String sourceParentDocumentId, String targetParentDocumentId)
            throws FileNotFoundException {
        CloudRoot root = rootOf(sourceDocumentId);
        // Both ids must lie on the same signed-in drive; rootOf throws for a target on none.
        if (!root.rootId.equals(rootOf(targetParentDocumentId).rootId)) {
            throw new IllegalArgumentException("Moves only within one drive");
        }
        String path = pathOf(sourceDocumentId);
        // The item keeps its name, e.g. "/a/x.txt" into "/b" goes to "/b/x.txt".
        String target = FileUtils.join(pathOf(targetParentDocumentId), FileUtils.getFileName(path));
        if (!root.fs.moveFile(root.user, path, target)) {
            throw new IllegalStateException("Failed to move " + sourceDocumentId);
        }
        notifyChildren(root, path);
        // Both the old and the new folder listings reload.
        notifyChildren(root, target);
        return documentId(root, target);
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        CloudRoot root = rootOf(documentId);
        String path = pathOf(documentId);
        // A copy of its own for each open: the same document may be open more than once at a time.
        File dir = new File(getContext().getCacheDir(), "cloud");
        dir.mkdirs();
        // parseMode turns "r" into read-only, "w" and "wt" into write with create and truncate,
        // and "rw" into read-write with create; only without truncate is the current content
        // downloaded, so "w" starts from an empty file.
        int fileMode = ParcelFileDescriptor.parseMode(mode);
        try {
            File copy = File.createTempFile("doc-", null, dir);
            if ((fileMode & ParcelFileDescriptor.MODE_TRUNCATE) == 0) {
                CloudFileObject file = fileOf(root, documentId);
                try (InputStream in = root.fs.openInputStream(root.user, file.fileId, 0);
                     OutputStream out = new FileOutputStream(copy)) {
                    copyStream(in, out);
                }
            }
            // A read-only copy is unlinked at once; the open descriptor keeps its data readable,
            // and the cache holds nothing once the reader closes.
            if (fileMode == ParcelFileDescriptor.MODE_READ_ONLY) {
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
                copy.delete();
                return pfd;
            }
            // The listener runs on the uploads thread when the client closes the descriptor; a
            // non-null e means the close reported an error, and then nothing is sent.
            return ParcelFileDescriptor.open(copy, fileMode, uploads, e -> {
                try (InputStream in = new FileInputStream(copy)) {
                    if (e != null) Log.w(TAG, "Failed to write " + documentId, e);
                    else if (upload(root, path, in, copy.length())) notifyChildren(root, path);
                    // The writer has closed already: a toast tells that the changes did not reach the server.
                    else BackgroundExecutor.post(() -> Toaster.showToast(getContext(), R.string.upload_failed));
                } catch (IOException failed) {
                    Log.w(TAG, "Failed to write " + documentId, failed);
                } finally {
                    // Deleted in every case, whether the upload ran, failed or was skipped.
                    copy.delete();
                }
            });
        } catch (IOException e) {
            // Temp file and download failures reach the caller as FileNotFoundException, with the
            // IOException kept as the cause.
            FileNotFoundException fnf = new FileNotFoundException(documentId + ": " + e.getMessage());
            fnf.initCause(e);
            throw fnf;
        }
    }

    /** Sends the content up to path, in place of what is there; false when the upload failed. */
    private static boolean upload(CloudRoot root, String path, InputStream content, long length) {
        // The file system's output stream must be a PipeOutputStream; null means it could not open
        // one.
        PipeOutputStream out = (PipeOutputStream) root.fs.openOutputStream(root.user, path, length);
        if (out == null) return false;
        try {
            copyStream(content, out);
            // Closing marks the end of the content; status is then polled below until the upload
            // ends, blocking the calling thread.
            out.close();
            // The upload runs on its own thread: 0 while it runs, 1 failed, 2 done.
            while (out.status == 0) Thread.sleep(20);
        } catch (IOException | InterruptedException e) {
            Log.w(TAG, "Upload failed: " + path, e);
            // An interrupt while waiting also counts as failure, even if the upload later
            // finishes.
            return false;
        }
        return out.status == 2;
    }

    @Override
    public AssetFileDescriptor openDocumentThumbnail(String documentId, Point sizeHint, CancellationSignal signal)
            throws FileNotFoundException {
        CloudRoot root = rootOf(documentId);
        // Thumbnails are asked for by path, at the size hint the client gives.
        ThumbnailResult thumbnail = root.fs.getThumbnail(root.user, pathOf(documentId), sizeHint);
        if (thumbnail == null || thumbnail.bitmap == null) throw new FileNotFoundException("No thumbnail: " + documentId);
        // A file of its own for each call: the list may ask for the same thumbnail while this one is read.
        File dir = new File(getContext().getCacheDir(), "cloud");
        dir.mkdirs();
        File file;
        try {
            file = File.createTempFile("thumb-", ".png", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality 100 has no effect.
                thumbnail.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        // Unlinked once opened, as for read-only documents; the descriptor still reads it.
        file.delete();
        // UNKNOWN_LENGTH lets the reader read to the end of the file.
        return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 64 KiB chunks until read returns -1; the callers close the streams, not this
        // method.
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
