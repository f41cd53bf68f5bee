/*
 * Exposes documents from the registered file systems under the fileSystemDocument authority, with
 * no roots listed. Each lookup runs a loader coroutine synchronously with runBlocking: sg5 with an
 * operation code for metadata, children, local paths and thumbnails, and mc for streams. Loaded
 * FileDocument values become DocumentCursor rows through addDocumentRow, which also derives the
 * thumbnail flag from the owning file system. Opening is read-only; it prefers a descriptor on a
 * real local file and otherwise pipes getInputStream. A missing document is reported through
 * ProviderErrors, while other failures are logged and give null.
 */
package com.velvonor.file.explorer.reconstruction.provider;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import com.velvonor.file.explorer.provider.DocumentsProviderBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.AppLog;
import unnamed.BaseFileSystem;
import unnamed.CursorRowBuilder;
import unnamed.DocumentCursor;
import unnamed.DocumentNotFoundException;
import unnamed.DocumentPath;
import paths.DocumentPaths;
import app.util2.AppUtils;
import unnamed.FileDocument;
import unnamed.FileSystem;
import unnamed.FileSystems;
import unnamed.PathUtils;
import unnamed.ProviderErrors;
import unnamed.ProviderUtils;
import unnamed.ThumbnailFeature;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import unnamed.mc;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import unnamed.sg5;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.BuildersKt;

/**
 * Documents provider that exposes the registered file systems under the
 * `com.velvonor.file.explorer.fileSystemDocument` authority.
 */
public final class FileSystemDocumentsProvider extends DocumentsProviderBase {

    /**
     * Used when a caller passes a null projection. addDocumentRow fills every column here except
     * summary and child_count.
     */
    public static final String[] defaultProjection = {
            "document_id",
            "mime_type",
            "path",
            "_display_name",
            "last_modified",
            "flags",
            "_size",
            "summary",
            "display_path",
            "child_count",
            "display_name_override",
    };

    /**
     * An LRU cache holding at most 10 FileDocument entries under String keys, created on first
     * access.
     */
    public final Lazy cacheLazy = LazyKt.lazy(() -> new android.util.LruCache<String, FileDocument>(10));

    @Override
    public boolean onCreate() {
        // Registers this instance under the authority so the base class can route calls for it.
        registerAuthority("com.velvonor.file.explorer.fileSystemDocument", this);
        return false;
    }

    @Override
    public List listRoots() {
        // No roots are listed, so documents are reached only through their ids.
        return CollectionsKt.emptyList();
    }

    @Override
    public Uri getDocumentUri(String documentID) {
        documentID.getClass();
        String residualPath;
        // DocumentPath is closeable, so try-with-resources releases it after the residual path is
        // read. The URI is built from that residual path, not from the full id.
        try (DocumentPath documentPath = DocumentPaths.parse(documentID)) {
            residualPath = documentPath.getResidualPath();
        }
        return DocumentsContract.buildDocumentUri(
                "com.velvonor.file.explorer.fileSystemDocument", residualPath);
    }

    @Override
    public Cursor loadDocument(String documentID, String[] projection) {
        documentID.getClass();
        try {
            // Operation 3 loads one document's metadata. DocumentNotFoundException is handled
            // separately below.
            sg5 loader = new sg5(this, documentID, null, 3);
            FileDocument doc = (FileDocument) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, loader);
            DocumentCursor cursor = new DocumentCursor(
                    projection != null ? projection : defaultProjection);
            addDocumentRow(cursor, doc);
            return cursor;
        } catch (Throwable e) {
            // A missing document is reported without a stack trace; any other failure is logged.
            // Both return null.
            if (e instanceof DocumentNotFoundException) {
                ProviderErrors.reportMissingDocument(documentID);
            } else {
                AppLog.error("FileSystemDocumentsProvider",
                        "loadDocument failed for " + documentID, e);
            }
        }
        return null;
    }

    @Override
    public Cursor loadChildDocuments(String parentId, String[] projection,
                                     String sortOrder, Map extras) {
        extras.getClass();
        // getClass() fails fast on null extras, while a null parent simply gives no cursor.
        if (parentId == null) return null;
        try {
            sg5 loader = new sg5(this, parentId, null, 2);
            List children = (List) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, loader);
            DocumentCursor cursor = new DocumentCursor(
                    projection != null ? projection : defaultProjection);
            // Each child becomes one row, in the order the loader returned them.
            for (Object child : children) {
                addDocumentRow(cursor, (FileDocument) child);
            }
            return cursor;
        } catch (Throwable e) {
            if (e instanceof DocumentNotFoundException) {
                ProviderErrors.reportMissingDocument(parentId);
            } else {
                AppLog.error("FileSystemDocumentsProvider",
                        "loadChildDocuments failed for " + parentId, e);
            }
        }
        return null;
    }

    @Override
    public ParcelFileDescriptor openDocumentDescriptor(String documentID, String mode,
                                                       CancellationSignal signal, Uri uri) {
        // A null id is looked up as an empty string here, but the fallback URI below is built only
        // when documentID is non-null.
        String lookupId = documentID != null ? documentID : "";
        // Write modes are refused before any lookup is done.
        if (ParcelFileDescriptor.parseMode(mode) != ParcelFileDescriptor.MODE_READ_ONLY) {
            return null;
        }
        File local = null;
        try {
            sg5 loader = new sg5(this, lookupId, null, 0);
            FileDocument doc = (FileDocument) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, loader);
            String path = doc.location.localPath;
            File candidate = path != null ? new File(path) : null;
            // Only an existing regular file is opened directly. A directory, a missing file or a
            // null localPath leads to the streaming path.
            if (candidate != null && !candidate.isFile()) candidate = null;
            local = candidate;
        } catch (Throwable e) {
            // A failed lookup is not fatal: it is logged as a warning and the document is streamed
            // instead.
            AppLog.warn("FileSystemDocumentsProvider",
                    "openDocument localPath lookup failed for ".concat(lookupId), e);
            local = null;
        }
        if (local != null) {
            try {
                // The file can vanish between isFile and open. The resulting FileNotFoundException
                // is rethrown unchecked through sneakyThrow, because this method does not declare
                // it.
                return ParcelFileDescriptor.open(local, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException e) {
                throw sneakyThrow(e);
            }
        }
        // Fall back to streaming the document through a pipe.
        Uri resolvedUrl =
               uri == null
                        ? documentID != null
                                  ? DocumentsContract.buildDocumentUri(
                                          "com.velvonor.file.explorer.fileSystemDocument",
                                          documentID)
                                 : null
                        : uri;
        // The caller's uri is used first, then a URI built from documentID. When both are null,
        // getInputStream returns null and so does this method. Offset 0 reads from the start.
        InputStream stream = getInputStream(resolvedUrl, 0L);
        return stream != null ? ProviderUtils.pipeToDescriptor(stream) : null;
    }

    @Override
    public AssetFileDescriptor openThumbnailDescriptor(String documentID, Point sizeHint,
                                                       CancellationSignal signal) throws InterruptedException {
        documentID.getClass();
        // Operation 1 produces the thumbnail descriptor. Any exception from the loader propagates
        // to the caller.
        sg5 loader = new sg5(this, documentID, null, 1);
        return (AssetFileDescriptor) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, loader);
    }


    @Override
    public InputStream getInputStream(Uri uri, long startOffset) {
        Objects.toString(uri);
        // A null uri gives no stream rather than an exception.
        if (uri == null) return null;
        // getDocumentId throws IllegalArgumentException for a URI that is not a document URI; this
        // happens before the try block, so it propagates.
        String documentID = DocumentsContract.getDocumentId(uri);
        documentID.getClass();
        try {
            // The start offset goes to the mc loader together with the document id.
            mc task =
                    new mc(this, documentID, startOffset, null);
            return (InputStream) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, task);
        } catch (Throwable e) {
            AppLog.error("FileSystemDocumentsProvider",
                    "getInputStream failed for " + documentID, e);
            return null;
        }
    }

    @Override
    public boolean isChildDocumentId(String parentId, String documentId) {
        parentId.getClass();
        documentId.getClass();
        // Identical ids count as a child, so a document is treated as its own descendant.
        if (parentId.equals(documentId)) return true;
        try (DocumentPath parent = DocumentPaths.parse(parentId);
             DocumentPath child = DocumentPaths.parse(documentId)) {
            // Type, scheme and root must all match; documents on different roots are never
            // related.
            if (parent.type != child.type) return false;
            if (parent.scheme != child.scheme) return false;
            if (!Intrinsics.areEqual(
                    parent.root, child.root)) return false;
            String parentFullPath = parent.path;
            String childFullPath =
                    child.path;
            // A parent without a root matches any document of the same kind.
            if (parent.root == null || parent.root.length() == 0) return true;
            // Example: parent path "/" with child "/a/b" returns true, but a child with an empty
            // path returns false.
            boolean isRootParent =
                    parentFullPath == null
                            || parentFullPath.length() == 0
                            || parentFullPath.equals("/");
            if (isRootParent) {
                return childFullPath != null && childFullPath.length() != 0;
            }
            if (childFullPath == null || childFullPath.length() == 0) {
                return false;
            }
            // Otherwise PathUtils decides, for example parent "/a" and child "/a/b".
            return PathUtils.isChildPath(
                    parentFullPath, childFullPath);
        } catch (Throwable e) {
            AppLog.warn("FileSystemDocumentsProvider",
                    "isChildDocument failed: parent="
                            + parentId + " child=" + documentId,
                    e);
            // A failure, for example an id that cannot be parsed, is logged and treated as not a
            // child.
            return false;
        }
    }

    /**
     * display_name_override falls back to the display name, and display_path falls back to the
     * absolute path, so neither column is null when its base value is set.
     */
    public static void addDocumentRow(DocumentCursor cursor, FileDocument doc) {
        CursorRowBuilder row = cursor.newRow();
        row.add(doc.documentId, "document_id");
        row.add(doc.displayName, "_display_name");
        row.add(
                doc.displayNameOverride != null ? doc.displayNameOverride : doc.displayName,
                "display_name_override");
        row.add(doc.size, "_size");
        String mimeType = doc.mimeType;
        row.add(mimeType, "mime_type");
        String absolutePath = doc.path;
        row.add(absolutePath, "path");
        row.add(
                doc.displayPath != null ? doc.displayPath : absolutePath,
                "display_path");
        row.add(doc.lastModified, "last_modified");

        // Only MIME types listed in AppUtils.mediaMimeTypes are checked for thumbnail support.
        boolean thumbnailMime =
                AppUtils.matchesAnyMimeType(AppUtils.mediaMimeTypes, mimeType);
        int flags = 0;
        if (thumbnailMime) {
            // Thumbnails are offered only when the owning file system supports them.
            FileSystems registry =
                    FileSystems.INSTANCE;
            FileSystem fileSystem =
                    FileSystems.forDocumentId(doc.documentId);
            // A BaseFileSystem is asked for the feature by its Kotlin class; any other file system
            // counts only if it implements ThumbnailFeature itself. No owning file system means no
            // thumbnail.
            ThumbnailFeature thumbnailFeature =
                    fileSystem != null
                            ? fileSystem instanceof BaseFileSystem
                            ? (ThumbnailFeature) ((BaseFileSystem) fileSystem).getFeature(Reflection.getOrCreateKotlinClass(ThumbnailFeature.class))
                            : (ThumbnailFeature) (fileSystem instanceof ThumbnailFeature ? fileSystem :
                                    null)
                            : null;
            if (thumbnailFeature != null) {
                flags = DocumentsContract.Document.FLAG_SUPPORTS_THUMBNAIL;
            }
        }
        // flags is either 0 or FLAG_SUPPORTS_THUMBNAIL.
        row.add(flags, "flags");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception escapes unchecked. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" to satisfy flow
        // analysis.
        throw (T) thrown;
    }

}
