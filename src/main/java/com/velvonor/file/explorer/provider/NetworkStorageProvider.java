/*
 * Serves saved SMB and WebDAV connections as documents. queryRoots reads the connections from
 * ExplorerProvider. Every other call parses its document id into a connection and a path. It then
 * gets that connection's connected SmbFileSystem or WebDavStore from storeFor, which keeps one per
 * connection id and replaces it when the connection's settings change. Lookups and listings build
 * Entry objects, and Entry writes the cursor rows. Creating or deleting a document notifies the
 * parent's children uri. openDocument works on a cache copy. For write modes the copy is uploaded
 * by upload() on the "network-uploads" handler thread when the descriptor is closed, so onCreate
 * must have run first.
 */
package com.velvonor.file.explorer.provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.text.TextUtils;
import android.util.Log;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import app.concurrent.BackgroundExecutor;
import filestore.FileResource;
import model.DocumentInfo;
import network.Connection;
import pipe.PipeOutputStream;
import remote.RemoteFile;
import smb.SmbFile;
import smb.SmbFileSystem;
import unnamed.Toaster;
import util.FileUtils;
import webdav.WebDavResource;
import webdav.WebDavStore;

/**
 * The saved SMB and WebDAV connections as documents. Each client connection of ExplorerProvider is
 * a root named by its id; a document id is "rootId:path", where an SMB path starts with the share
 * ("/share/dir", "" for the server's list of shares) and a WebDAV path lies under the connection's
 * URL ("/" for the URL itself). Reads come through a copy in the cache; a written copy goes to the
 * server when its descriptor is closed.
 */
public class NetworkStorageProvider extends DocumentsProvider {
    /**
     * Used in every roots and children notification uri, so a notifyChange here reaches the
     * cursors returned by queryRoots and queryChildDocuments.
     */
    public static final String AUTHORITY = "com.velvonor.file.explorer.networkstorage.documents";
    private static final String TAG = "NetworkStorage";

    /**
     * COLUMN_PATH is filled with the connection's summary, the same text as COLUMN_SUMMARY.
     */
    private static final String[] DEFAULT_ROOT_PROJECTION = {
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_ICON, Root.COLUMN_TITLE, Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID, DocumentInfo.COLUMN_PATH,
    };
    private static final String[] DEFAULT_DOCUMENT_PROJECTION = ExternalStorageProvider.DEFAULT_DOCUMENT_PROJECTION;

    /** The open file system (SMB) or store (WebDAV) of each connection, with the settings it was opened with. */
    private final Map<Integer, Object> stores = new HashMap<>();
    /**
     * Key string last used to build each stored store; it is only read and written inside the
     * synchronized storeFor.
     */
    private final Map<Integer, String> storeSettings = new HashMap<>();
    /**
     * Handler whose looper runs the close listeners of writable descriptors, so upload()'s network
     * work happens on that thread.
     */
    private Handler uploads;

    @Override
    public boolean onCreate() {
        // Started once and kept for the provider's lifetime; openDocument in a write mode hands
        // its looper to ParcelFileDescriptor.open.
        HandlerThread thread = new HandlerThread("network-uploads");
        thread.start();
        uploads = new Handler(thread.getLooper());
        return true;
    }

    /** The root of a saved connection. */
    public static String getRootId(Connection connection) {
        // Connection id 7 gives root "7", and its documents have ids such as "7:/share/dir".
        return Integer.toString(connection.id);
    }

    /** The saved connection that a document of this provider lies on. */
    public static Connection getConnection(String documentId) {
        int split = documentId.indexOf(':');
        try {
            // With no colon the whole id is read as the number.
            int id = Integer.parseInt(split >= 0 ? documentId.substring(0, split) : documentId);
            return Connection.getConnection(FileApp.instance, id);
        } catch (NumberFormatException e) {
            // A non-numeric prefix gives a blank Connection instead of an exception, so callers
            // always get a Connection object.
            return new Connection();
        }
    }

    private static String pathOf(String documentId) {
        // "7:/share/a.txt" gives "/share/a.txt"; with no colon indexOf is -1 and the whole id
        // comes back.
        return documentId.substring(documentId.indexOf(':') + 1);
    }

    /** The path without slashes at either end: "/a/b/" gives "a/b", null gives "". */
    private static String trim(String path) {
        if (path == null) return "";
        // "///" trims to "", since the second loop stops at start.
        int start = 0, end = path.length();
        while (start < end && path.charAt(start) == '/') start++;
        while (end > start && path.charAt(end - 1) == '/') end--;
        return path.substring(start, end);
    }

    /** Where a connection starts: the share list or its path (SMB), or its URL (WebDAV, "/"). */
    private static String startPath(Connection connection) {
        // WebDAV always starts at "/", the store's base URL.
        if ("webdav".equals(connection.scheme)) return "/";
        // An SMB path "share/dir/" gives "/share/dir"; an empty or null path gives "", the
        // server's share list.
        String path = trim(connection.path);
        return path.isEmpty() ? "" : "/" + path;
    }

    /** The folder a document is in; the top of a WebDAV connection is "/", of an SMB one "". */
    private static String parentOf(Connection connection, String documentId) {
        // "7:/share/dir/a.txt" gives "7:/share/dir". "7:/share" has its slash at 0, so it goes to
        // "7:" for SMB (the share list) or "7:/" for WebDAV.
        String path = pathOf(documentId);
        int slash = path.lastIndexOf('/');
        String parent = slash > 0 ? path.substring(0, slash) : "webdav".equals(connection.scheme) ? "/" : "";
        return getRootId(connection) + ":" + parent;
    }

    private static boolean isServed(Connection connection) {
        // Only these two schemes become roots or get a store.
        return "smb".equals(connection.scheme) || "webdav".equals(connection.scheme);
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // The selection drops rows whose type is "server", and the loop drops schemes other than
        // SMB and WebDAV.
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        try (Cursor cursor = getContext().getContentResolver().query(ExplorerProvider.buildConnectionsUri(),
                null, "type!=?", new String[]{"server"}, null)) {
            // try-with-resources skips close on a null cursor, and the null check ends the loop at
            // once, so a null query result gives an empty roots cursor.
            while (cursor != null && cursor.moveToNext()) {
                Connection connection = Connection.fromCursor(cursor);
                if (!isServed(connection)) continue;
                String rootId = getRootId(connection);
                MatrixCursor.RowBuilder row = result.newRow();
                row.add(Root.COLUMN_ROOT_ID, rootId);
                // Every root allows create, though the SMB share-list top refuses it per document
                // through Entry's writable flag.
                row.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE);
                row.add(Root.COLUMN_ICON, R.drawable.ic_connection_network);
                row.add(Root.COLUMN_TITLE, connection.name);
                row.add(Root.COLUMN_SUMMARY, connection.getSummary());
                // A root's document is its start path: "7:" for an SMB share list, "7:/share" for
                // an SMB path, "7:/" for WebDAV.
                row.add(Root.COLUMN_DOCUMENT_ID, rootId + ":" + startPath(connection));
                row.add(DocumentInfo.COLUMN_PATH, connection.getSummary());
            }
        }
        // Lets the roots cursor be re-queried when a change is notified on this authority's roots
        // uri.
        result.setNotificationUri(getContext().getContentResolver(), DocumentsContract.buildRootsUri(AUTHORITY));
        return result;
    }

    /**
     * The connection's open file system or store, connected; a changed connection (edited in the
     * dialog) gets a new one.
     */
    private synchronized Object storeFor(Connection connection) throws IOException {
        // Rejects id 0 and unserved schemes before touching the maps.
        if (connection.id == 0 || !isServed(connection)) {
            throw new FileNotFoundException("No saved SMB or WebDAV connection " + connection.id);
        }
        // Any change to the summary, user name or password makes this differ from the kept value,
        // so the next call builds a new store.
        String settings = connection.getSummary() + "\n" + connection.username + "\n" + connection.password;
        Object store = stores.get(connection.id);
        if (store == null || !settings.equals(storeSettings.get(connection.id))) {
            if ("smb".equals(connection.scheme)) {
                store = new SmbFileSystem(connection.host, connection.port, connection.username, connection.password);
            } else {
                String host = connection.host.contains("://") ? connection.host : "http://" + connection.host;
                store = new WebDavStore(host + (connection.port > 0 ? ":" + connection.port : "")
                        + (trim(connection.path).isEmpty() ? "" : "/" + trim(connection.path)),
                        connection.username, connection.password);
            }
            stores.put(connection.id, store);
            storeSettings.put(connection.id, settings);
        }
        // connect() runs on every call, on a cached store as well as a new one.
        if (store instanceof SmbFileSystem) {
            ((SmbFileSystem) store).connect();
        } else {
            ((WebDavStore) store).connect();
        }
        return store;
    }

    /** One entry of a connection: an SMB RemoteFile or a WebDAV FileResource. */
    private static final class Entry {
        final String documentId;
        final String name;
        final boolean directory;
        final long size;
        final long lastModified;
        /**
         * writable and deletable set the create, write, delete and move flags in addTo.
         */
        final boolean writable;
        final boolean deletable;
        final String path;

        /** The top of a connection: a folder, known without asking the server. */
        Entry(Connection connection) {
            // Same id as the root's COLUMN_DOCUMENT_ID, so entry() can answer it without the
            // server.
            documentId = getRootId(connection) + ":" + startPath(connection);
            name = connection.name;
            directory = true;
            size = -1;
            lastModified = 0;
            // The SMB server's list of shares takes no new items.
            writable = !startPath(connection).isEmpty();
            deletable = false;
            path = connection.getSummary();
        }

        Entry(String rootId, RemoteFile file, String server) {
            // file.path already starts with "/", as in "/share/a.txt", so the id is
            // "7:/share/a.txt".
            documentId = rootId + ":" + file.path;
            name = file.isRoot ? server : file.getName();
            directory = file.isDirectory();
            size = directory ? -1 : file.length();
            lastModified = file.lastModified();
            writable = !file.isRoot && file.canWrite();
            // The shares themselves (one segment) and the server's root can't be deleted.
            deletable = writable && trim(file.path).contains("/");
            path = "smb://" + server + (file.port > 0 ? ":" + file.port : "") + file.path;
        }

        Entry(String rootId, FileResource resource, String baseUrl) {
            String trimmed = trim(resource.path);
            // The resource path is trimmed and re-prefixed with "/", so the top is "7:/", equal to
            // startPath for WebDAV.
            documentId = rootId + ":/" + trimmed;
            name = trimmed.isEmpty() ? baseUrl : resource.getName();
            directory = resource.isDirectory();
            size = directory ? -1 : resource.getLength();
            lastModified = resource.getLastModified();
            writable = true;
            // Only the connection's top (an empty trimmed path) is kept from delete and move.
            deletable = !trimmed.isEmpty();
            // The top gets a trailing slash: baseUrl + "/".
            path = baseUrl + "/" + trimmed;
        }

        void addTo(MatrixCursor result) {
            // A copy or move out of the server (DocumentOps) reads the entry; a move deletes it after.
            int flags = Document.FLAG_SUPPORTS_COPY;
            if (writable) flags |= directory ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE;
            if (deletable) flags |= Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_MOVE;
            MatrixCursor.RowBuilder row = result.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, documentId);
            row.add(Document.COLUMN_DISPLAY_NAME, name);
            row.add(Document.COLUMN_SIZE, directory ? null : size);
            row.add(Document.COLUMN_MIME_TYPE, directory ? Document.MIME_TYPE_DIR : FileUtils.getMimeTypeFromName(name));
            row.add(Document.COLUMN_LAST_MODIFIED, lastModified);
            row.add(Document.COLUMN_FLAGS, flags);
            row.add(DocumentInfo.COLUMN_PATH, path);
            row.add(DocumentInfo.COLUMN_DISPLAY_PATH, path);
        }
    }

    private SmbFile smbFile(SmbFileSystem fs, String path) {
        // Resolves the path on the store's server, with the result cast to SmbFile.
        return (SmbFile) fs.getFile(path, fs.server);
    }

    /** The entry of a document; the connection's top is answered without asking the server. */
    private Entry entry(String documentId) throws IOException {
        // The top of a served connection is answered locally. A path that is not the top makes the
        // server check existence: SMB through getStat (except its root), WebDAV through the entry
        // of a non-directory.
        Connection connection = getConnection(documentId);
        String rootId = getRootId(connection);
        String path = pathOf(documentId);
        if (path.equals(startPath(connection)) && isServed(connection)) return new Entry(connection);
        Object store = storeFor(connection);
        if (store instanceof SmbFileSystem) {
            SmbFileSystem fs = (SmbFileSystem) store;
            SmbFile file = smbFile(fs, path);
            if (!file.isRoot && file.getStat() == null) throw new FileNotFoundException(documentId);
            return new Entry(rootId, file, fs.server);
        }
        WebDavStore dav = (WebDavStore) store;
        WebDavResource resource = (WebDavResource) dav.newResource(path, dav.baseUrl);
        if (!resource.isDirectory && resource.entry == null) throw new FileNotFoundException(documentId);
        return new Entry(rootId, resource, dav.baseUrl);
    }

    private static FileNotFoundException notFound(String documentId, Exception e) {
        // Keeps the failure's message in the text and the failure itself as the cause.
        FileNotFoundException fnf = new FileNotFoundException(documentId + ": " + e.getMessage());
        fnf.initCause(e);
        return fnf;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        // Any I/O or runtime failure closes the half-built cursor and comes out as
        // FileNotFoundException, the one checked exception this method may throw.
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        try {
            entry(documentId).addTo(result);
        } catch (IOException | RuntimeException e) {
            result.close();
            throw notFound(documentId, e);
        }
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        Connection connection = getConnection(parentDocumentId);
        String rootId = getRootId(connection);
        String path = pathOf(parentDocumentId);
        try {
            Object store = storeFor(connection);
            if (store instanceof SmbFileSystem) {
                SmbFileSystem fs = (SmbFileSystem) store;
                // SMB listings can contain "." and "..", which are skipped so they never appear as
                // documents.
                for (RemoteFile file : fs.listFiles(smbFile(fs, path))) {
                    String name = file.getName();
                    if (".".equals(name) || "..".equals(name)) continue;
                    new Entry(rootId, file, fs.server).addTo(result);
                }
            } else {
                WebDavStore dav = (WebDavStore) store;
                for (FileResource resource : dav.list(dav.newResource(path, dav.baseUrl))) {
                    new Entry(rootId, resource, dav.baseUrl).addTo(result);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Failed to list " + parentDocumentId, e);
            result.close();
            throw notFound(parentDocumentId, e);
        }
        // Matches the uri that notifyChildren signals after create, delete and upload.
        result.setNotificationUri(getContext().getContentResolver(),
                DocumentsContract.buildChildDocumentsUri(AUTHORITY, parentDocumentId));
        return result;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // The added slash keeps "7:/sharex/a" from counting as a child of "7:/share". The SMB top
        // "7:" becomes "7:/", which every share id starts with.
        return documentId.startsWith(parentDocumentId.endsWith("/") ? parentDocumentId : parentDocumentId + "/");
    }

    private void notifyChildren(String parentDocumentId) {
        getContext().getContentResolver().notifyChange(
                DocumentsContract.buildChildDocumentsUri(AUTHORITY, parentDocumentId), null, false);
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        Connection connection = getConnection(parentDocumentId);
        String path = pathOf(parentDocumentId);
        // Only the directory MIME type makes a folder; any other type makes a file.
        boolean folder = Document.MIME_TYPE_DIR.equals(mimeType);
        String created;
        try {
            Object store = storeFor(connection);
            if (store instanceof SmbFileSystem) {
                SmbFileSystem fs = (SmbFileSystem) store;
                RemoteFile file = fs.createFile(smbFile(fs, path), displayName, folder);
                // A null from the store means nothing was made; that case throws below, after the
                // try.
                created = file != null ? file.path : null;
            } else {
                WebDavStore dav = (WebDavStore) store;
                FileResource resource = dav.create(dav.newResource(path, dav.baseUrl), displayName, folder);
                created = resource != null ? "/" + trim(resource.path) : null;
            }
        } catch (IOException | RuntimeException e) {
            // Failures here are IllegalStateException rather than FileNotFoundException.
            throw new IllegalStateException("Failed to create " + displayName, e);
        }
        if (created == null) throw new IllegalStateException(displayName + " exists already or can't be made");
        notifyChildren(parentDocumentId);
        // The new id reuses the same "rootId:path" form that entry() and queryDocument accept.
        return getRootId(connection) + ":" + created;
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        Connection connection = getConnection(documentId);
        String path = pathOf(documentId);
        boolean deleted;
        try {
            Object store = storeFor(connection);
            if (store instanceof SmbFileSystem) {
                SmbFileSystem fs = (SmbFileSystem) store;
                SmbFile file = smbFile(fs, path);
                // The stat opens the file's share, which delete looks for among the open ones.
                if (file.getStat() == null) throw new FileNotFoundException(documentId);
                deleted = fs.delete(file);
            } else {
                WebDavStore dav = (WebDavStore) store;
                // WebDAV deletes without checking existence first; a false result is reported by
                // the check below.
                deleted = dav.delete(dav.newResource(path, dav.baseUrl));
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Failed to delete " + documentId, e);
        }
        if (!deleted) throw new IllegalStateException("Failed to delete " + documentId);
        // Refreshes the folder the document was in, as computed by parentOf.
        notifyChildren(parentOf(connection, documentId));
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        // A copy of its own for each open: the same document may be open more than once at a time.
        File dir = new File(getContext().getCacheDir(), "network");
        // The temporary files of all connections share this cache folder, and each open gets a
        // uniquely named one.
        dir.mkdirs();
        int fileMode = ParcelFileDescriptor.parseMode(mode);
        try {
            File copy = File.createTempFile("doc-", null, dir);
            // A truncating mode such as "wt" skips the download, because the old content would be
            // discarded anyway.
            if ((fileMode & ParcelFileDescriptor.MODE_TRUNCATE) == 0) {
                try (InputStream in = openRemote(documentId); OutputStream out = new FileOutputStream(copy)) {
                    copyStream(in, out);
                }
            }
            // Only exact read-only opens take this branch. The copy is unlinked at once, and the
            // open descriptor still reads it.
            if (fileMode == ParcelFileDescriptor.MODE_READ_ONLY) {
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
                copy.delete();
                return pfd;
            }
            // The listener runs on the uploads thread once the descriptor is closed. A null error
            // means a normal close and triggers the upload; an error only removes the copy. "rw"
            // downloads and then uploads on close, and "wt" starts empty and uploads on close.
            return ParcelFileDescriptor.open(copy, fileMode, uploads, e -> {
                if (e == null) upload(documentId, copy);
                else copy.delete();
            });
        } catch (IOException | RuntimeException e) {
            throw notFound(documentId, e);
        }
    }

    private InputStream openRemote(String documentId) throws IOException {
        Object store = storeFor(getConnection(documentId));
        String path = pathOf(documentId);
        InputStream in;
        if (store instanceof SmbFileSystem) {
            in = ((SmbFileSystem) store).openInputStream(path, "");
        } else {
            // "/dir/a.txt" gives name "a.txt" and folder "/dir/", trailing slash included.
            String name = path.substring(path.lastIndexOf('/') + 1);
            in = ((WebDavStore) store).openRead(name, path.substring(0, path.lastIndexOf('/') + 1));
        }
        // A null stream from either store becomes FileNotFoundException for the caller.
        if (in == null) throw new FileNotFoundException(documentId);
        return in;
    }

    /** Sends the written copy to the server, in place of what the file held. */
    private void upload(String documentId, File copy) {
        // Runs on the uploads thread from the close listener. Every outcome ends with the copy
        // deleted in finally.
        Connection connection = getConnection(documentId);
        try {
            Object store = storeFor(connection);
            String path = pathOf(documentId);
            try (InputStream in = new FileInputStream(copy)) {
                if (store instanceof SmbFileSystem) {
                    SmbFileSystem fs = (SmbFileSystem) store;
                    SmbFile file = smbFile(fs, path);
                    // A write opens the file as it is: a longer old content is dropped first.
                    if (file.length() > 0) {
                        fs.delete(file);
                        // Recreates the file empty in its parent folder, so that the write below
                        // starts from nothing.
                        fs.createFile(smbFile(fs, app.util.FileUtils.getParentPath(path)), file.getName(), false);
                    }
                    // Writes the copy's bytes from offset 0.
                    try (OutputStream out = fs.openOutputStream(smbFile(fs, path), 0)) {
                        copyStream(in, out);
                    }
                } else {
                    WebDavStore dav = (WebDavStore) store;
                    // The store is given the copy's length up front, before any bytes are written.
                    PipeOutputStream out = (PipeOutputStream) dav.openWrite(dav.newResource(path, dav.baseUrl), copy.length());
                    if (out == null) throw new IOException("Can't write " + documentId);
                    copyStream(in, out);
                    out.close();
                    // The upload runs on its own thread: 0 while it runs, 1 failed, 2 done.
                    while (out.status == 0) Thread.sleep(20);
                    // Only status 2 counts as success; any other status is treated as a failed
                    // upload.
                    if (out.status != 2) throw new IOException("Upload failed: " + documentId);
                }
            }
            // Notified only after a successful write, so the folder's listing is re-read with the
            // new size and time.
            notifyChildren(parentOf(connection, documentId));
        } catch (IOException | InterruptedException | RuntimeException e) {
            Log.w(TAG, "Failed to write " + documentId, e);
            // The writer has closed already: a toast tells that the changes did not reach the server.
            BackgroundExecutor.post(() -> Toaster.showToast(getContext(), R.string.upload_failed));
        } finally {
            // The copy goes whether or not the upload worked, so a failed write is not retried.
            copy.delete();
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 64 KiB chunks until read returns no bytes (-1 at end of stream); neither
        // stream is closed here, since callers close them.
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
