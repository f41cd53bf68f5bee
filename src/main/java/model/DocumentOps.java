package model;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.text.TextUtils;
import android.util.Log;

import com.velvonor.file.explorer.FileApp;

import java.io.FileNotFoundException;

import storage.document.DocFile;

/**
 * Document uris and operations, run through the owning provider.
 */
public class DocumentOps {
    private static final String TAG = "DocumentOps";

    public static Uri buildDocumentUri(String authority, String documentId) {
        return DocumentsContract.buildDocumentUri(authority, documentId);
    }

    public static Uri buildChildDocumentsUri(String authority, String parentDocumentId) {
        return DocumentsContract.buildChildDocumentsUri(authority, parentDocumentId);
    }

    public static Uri buildRootsUri(String authority) {
        return DocumentsContract.buildRootsUri(authority);
    }

    public static Uri buildTreeDocumentUri(String authority, String documentId) {
        return DocumentsContract.buildTreeDocumentUri(authority, documentId);
    }

    /** The new document's uri, or null when the provider refused. */
    public static Uri createDocument(ContentResolver resolver, Uri parentDocumentUri, String mimeType,
                                     String displayName) {
        try {
            return DocumentsContract.createDocument(resolver, parentDocumentUri, mimeType, displayName);
        } catch (Exception e) {
            Log.w(TAG, "Failed to create document", e);
            return null;
        }
    }

    public static Uri copyDocument(ContentResolver resolver, Uri sourceDocumentUri, Uri targetParentDocumentUri) {
        try {
            if (!TextUtils.equals(sourceDocumentUri.getAuthority(), targetParentDocumentUri.getAuthority())) {
                // A provider copies only within itself: across providers a new document of the
                // target folder takes the source's bytes; the target folder's uri tells of success.
                return util.FileUtils.copyDocument(FileApp.instance, DocFile.fromUri(FileApp.instance, sourceDocumentUri),
                        DocFile.fromUri(FileApp.instance, targetParentDocumentUri), null) ? targetParentDocumentUri : null;
            }
            return DocumentsContract.copyDocument(resolver, sourceDocumentUri, targetParentDocumentUri);
        } catch (Exception e) {
            Log.w(TAG, "Failed to copy document", e);
            return null;
        }
    }

    public static Uri moveDocument(ContentResolver resolver, Uri sourceDocumentUri, Uri sourceParentDocumentUri,
                                   Uri targetParentDocumentUri) {
        try {
            if (!TextUtils.equals(sourceDocumentUri.getAuthority(), targetParentDocumentUri.getAuthority())) {
                // Across providers: a copy, then the source is deleted.
                Uri copied = copyDocument(resolver, sourceDocumentUri, targetParentDocumentUri);
                return copied != null && DocumentsContract.deleteDocument(resolver, sourceDocumentUri) ? copied : null;
            }
            if (sourceParentDocumentUri == null) {
                // The provider needs the parent the document is moved out of.
                sourceParentDocumentUri = parentOf(resolver, sourceDocumentUri);
            }
            return DocumentsContract.moveDocument(resolver, sourceDocumentUri, sourceParentDocumentUri,
                    targetParentDocumentUri);
        } catch (Exception e) {
            Log.w(TAG, "Failed to move document", e);
            return null;
        }
    }

    /**
     * The uri of the folder that holds the document, asked of its provider; null when the
     * provider cannot tell.
     */
    public static Uri getParentUri(DocumentInfo doc) throws RemoteException, FileNotFoundException {
        if (doc == null || doc.derivedUri == null) return null;
        return parentOf(FileApp.instance.getContentResolver(), doc.derivedUri);
    }

    private static Uri parentOf(ContentResolver resolver, Uri documentUri) throws FileNotFoundException {
        // The app's own providers are asked in process: through the resolver, findDocumentPath of a
        // plain document uri needs MANAGE_DOCUMENTS, which only the system holds.
        DocumentsContract.Path path;
        try (ContentProviderClient client = resolver.acquireContentProviderClient(documentUri)) {
            ContentProvider local = client != null ? client.getLocalContentProvider() : null;
            path = local instanceof DocumentsProvider
                    ? ((DocumentsProvider) local).findDocumentPath(null, DocumentsContract.getDocumentId(documentUri))
                    : DocumentsContract.findDocumentPath(resolver, documentUri);
        }
        if (path == null || path.getPath().size() < 2) return null;
        return buildDocumentUri(documentUri.getAuthority(), path.getPath().get(path.getPath().size() - 2));
    }
}
