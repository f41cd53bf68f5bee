/*
 * Adapts the platform's DocumentsProvider callbacks to hooks that subclasses override, where a
 * hook returning null means "not found". Each public platform method calls its hook and, for
 * documents, descriptors and streams, passes the result through found(), which turns null into
 * FileNotFoundException. Left unoverridden, the hooks give no roots, null or false, so a bare
 * subclass serves nothing. getDocumentUri reads the authority field, which only registerAuthority
 * sets. The static providers map is shared by every instance and is keyed by authority.
 */
package com.velvonor.file.explorer.provider;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import model.RootInfo;

/**
 * The base of the app's file-system documents providers. A provider registers the authority it
 * serves when it is created. The platform's calls come in here and go on to the provider's own
 * members: roots (getRoots, or listRoots), a document (queryDocument, or loadDocument), children
 * (queryChildDocuments with extras, or loadChildDocuments), opening (openDocument with the
 * document's uri, or openDocumentDescriptor), thumbnails, streams and the child test. A document
 * the provider cannot find fails with FileNotFoundException, which the platform answers as no
 * cursor.
 */
public abstract class DocumentsProviderBase extends DocumentsProvider {
    /**
     * Used by queryRoots when the caller passes a null projection; these are exactly the columns
     * each root row fills.
     */
    static final String[] ROOT_COLUMNS = {
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_ICON, Root.COLUMN_TITLE, Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID,
    };
    /**
     * A second registration under the same authority replaces the earlier provider.
     * ConcurrentHashMap rejects null keys and values, so both arguments must be non-null.
     */
    static final Map<String, DocumentsProviderBase> providers = new ConcurrentHashMap<>();

    public String authority;

    /**
     * Sets the provider's own authority field and publishes it in the shared map in one call.
     */
    public static void registerAuthority(String authority, DocumentsProviderBase provider) {
        provider.authority = authority;
        providers.put(authority, provider);
    }

    /**
     * A raw List whose elements queryRoots casts to RootInfo; any other element type fails there
     * with ClassCastException.
     */
    public List getRoots() {
        return listRoots();
    }

    public List listRoots() {
        return Collections.emptyList();
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // Values are added by column name, so a caller's narrower projection simply drops the
        // columns it did not ask for.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : ROOT_COLUMNS);
        for (Object item : getRoots()) {
            RootInfo root = (RootInfo) item;
            cursor.newRow().add(Root.COLUMN_ROOT_ID, root.rootId).add(Root.COLUMN_FLAGS, root.flags)
                    .add(Root.COLUMN_ICON, root.icon).add(Root.COLUMN_TITLE, root.title)
                    .add(Root.COLUMN_SUMMARY, root.summary).add(Root.COLUMN_DOCUMENT_ID, root.documentId);
        }
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        // A null from loadDocument becomes FileNotFoundException carrying the document id as its
        // message.
        return found(loadDocument(documentId, projection), documentId);
    }

    public Cursor loadDocument(String documentId, String[] projection) {
        return null;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        // The platform's three-argument form reaches the hook with an empty extras map. A null
        // from loadChildDocuments is returned as is, without being turned into
        // FileNotFoundException.
        return queryChildDocuments(parentDocumentId, projection, sortOrder, Collections.emptyMap());
    }

    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder, Map extras) {
        return loadChildDocuments(parentDocumentId, projection, sortOrder, extras);
    }

    public Cursor loadChildDocuments(String parentId, String[] projection, String sortOrder, Map extras) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        // Builds the document's uri from the registered authority so the hook gets both the id and
        // its uri.
        return found(openDocument(documentId, mode, signal, getDocumentUri(documentId)), documentId);
    }

    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal, Uri uri) {
        return openDocumentDescriptor(documentId, mode, signal, uri);
    }

    public ParcelFileDescriptor openDocumentDescriptor(String documentId, String mode, CancellationSignal signal,
                                                       Uri uri) {
        return null;
    }

    @Override
    public AssetFileDescriptor openDocumentThumbnail(String documentId, Point sizeHint, CancellationSignal signal)
            throws FileNotFoundException {
        // An interrupt while making the thumbnail restores the thread's interrupt flag and is then
        // reported as a missing document.
        try {
            return found(openThumbnailDescriptor(documentId, sizeHint, signal), documentId);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new FileNotFoundException(documentId);
        }
    }

    public AssetFileDescriptor openThumbnailDescriptor(String documentId, Point sizeHint, CancellationSignal signal)
            throws InterruptedException {
        return null;
    }

    /** The document's content from the byte at startOffset on. */
    public InputStream openInputStream(Uri uri, long startOffset) throws FileNotFoundException {
        // The uri's string form is the exception message; String.valueOf writes "null" for a null
        // uri.
        return found(getInputStream(uri, startOffset), String.valueOf(uri));
    }

    public InputStream getInputStream(Uri uri, long startOffset) {
        return null;
    }

    public Uri getDocumentUri(String documentId) {
        return DocumentsContract.buildDocumentUri(authority, documentId);
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // Defaults to false, which makes every child check fail until a subclass overrides
        // isChildDocumentId.
        return isChildDocumentId(parentDocumentId, documentId);
    }

    public boolean isChildDocumentId(String parentId, String documentId) {
        return false;
    }

    /**
     * Generic so the same null check serves cursors, descriptors and streams.
     */
    private static <T> T found(T result, String documentId) throws FileNotFoundException {
        if (result == null) throw new FileNotFoundException(documentId);
        return result;
    }
}
