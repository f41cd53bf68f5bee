/*
 * Puts a file-system file and a provider document behind one API. fromUri picks the implementation
 * from the uri's scheme. Children made by listing or creating keep the DocFile they came from as
 * their parent. The provider form queries the ContentResolver again on every call for name, type,
 * flags, size and existence. Its failures come back as null, 0, false or an empty list instead of
 * exceptions.
 */
package storage.document;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.util.ArrayList;

import docs.DocumentUtils;

/**
 * A file or folder that is either on the file system (file:// uris, RawDocumentFile) or a
 * document of a documents provider (content:// uris), with one set of file operations for both.
 */
public abstract class DocFile {
    /**
     * Null for a DocFile made by fromUri, and set for ones made from a parent.
     */
    private final DocFile parent;

    protected DocFile(DocFile parent) {
        this.parent = parent;
    }

    /** A file:// uri gives a file-system file; any other uri is taken as a document uri. */
    public static DocFile fromUri(Context context, Uri uri) {
        // A null uri gives null instead of a DocFile.
        if (uri == null) return null;
        // A file uri with no path falls through to the provider case.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            return new RawDocumentFile(null, new File(uri.getPath()));
        }
        // The application context is stored, not the caller's context.
        return new ProviderDocFile(null, context.getApplicationContext(), uri);
    }

    public DocFile getParentFile() {
        return parent;
    }

    public abstract DocFile createFile(String mimeType, String displayName);

    public abstract DocFile createDirectory(String displayName);

    public abstract Uri getUri();

    public abstract String getName();

    public abstract String getType();

    public abstract boolean isDirectory();

    public abstract boolean isFile();

    public abstract boolean canWrite();

    public abstract boolean delete();

    public abstract boolean exists();

    public abstract DocFile[] listFiles();

    public abstract boolean renameTo(String displayName);

    public abstract long length();

    /** A document of a documents provider, read and changed through DocumentsContract. */
    static class ProviderDocFile extends DocFile {
        private final Context context;
        private Uri uri;

        ProviderDocFile(DocFile parent, Context context, Uri uri) {
            super(parent);
            this.context = context;
            this.uri = uri;
        }

        /**
         * Reads one column of the document's single row. No cursor, no row, a null value or any
         * exception gives null, and try-with-resources closes the cursor.
         */
        private String queryString(String column) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
                return c != null && c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Same as queryString, but for a long column. Any failure gives 0, which length reports as
         * size 0 and canWrite as not writable.
         */
        private long queryLong(String column) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
                return c != null && c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
            } catch (Exception e) {
                return 0;
            }
        }

        private DocFile create(String mimeType, String displayName) {
            try {
                // uri must name a folder the provider can create documents in. A null result or a
                // thrown exception gives null.
                Uri created = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, displayName);
                return created != null ? new ProviderDocFile(this, context, created) : null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public DocFile createFile(String mimeType, String displayName) {
            return create(mimeType, displayName);
        }

        @Override
        public DocFile createDirectory(String displayName) {
            return create(Document.MIME_TYPE_DIR, displayName);
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public String getName() {
            return queryString(Document.COLUMN_DISPLAY_NAME);
        }

        @Override
        public String getType() {
            return queryString(Document.COLUMN_MIME_TYPE);
        }

        @Override
        public boolean isDirectory() {
            // A document whose type can't be read is neither a folder nor a file.
            return Document.MIME_TYPE_DIR.equals(getType());
        }

        @Override
        public boolean isFile() {
            String type = getType();
            return type != null && !Document.MIME_TYPE_DIR.equals(type);
        }

        @Override
        public boolean canWrite() {
            // The document counts as writable only when the flags column has FLAG_SUPPORTS_WRITE.
            // A failed query reads as 0, so it counts as not writable.
            return (queryLong(Document.COLUMN_FLAGS) & Document.FLAG_SUPPORTS_WRITE) != 0;
        }

        @Override
        public boolean delete() {
            try {
                return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean exists() {
            // A document exists when the provider returns its id. A missing row or a query error
            // reads as absent.
            return queryString(Document.COLUMN_DOCUMENT_ID) != null;
        }

        @Override
        public DocFile[] listFiles() {
            ArrayList<DocFile> results = new ArrayList<>();
            String authority = uri.getAuthority();
            boolean tree = DocumentUtils.isTreeUri(uri);
            // A tree uri with fewer than four path segments (tree/id) names the tree's root, so
            // the tree id is the parent. A longer one (tree/id/document/id) carries its own
            // document id.
            String parentId = tree && uri.getPathSegments().size() < 4
                    ? DocumentsContract.getTreeDocumentId(uri) : DocumentsContract.getDocumentId(uri);
            // Tree uris list their children within the same tree. Plain document uris use the
            // authority and the document id instead.
            Uri children = tree ? DocumentsContract.buildChildDocumentsUriUsingTree(uri, parentId)
                    : DocumentsContract.buildChildDocumentsUri(authority, parentId);
            try (Cursor c = context.getContentResolver().query(children,
                    new String[]{Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    // Each child gets this DocFile as its parent and a uri of the same kind as
                    // this one.
                    results.add(new ProviderDocFile(this, context, tree
                            ? DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(0))
                            : DocumentsContract.buildDocumentUri(authority, c.getString(0))));
                }
            } catch (Exception ignored) {
                // An unreadable folder lists as empty.
            }
            // Any error while listing leaves only the children read so far, or none.
            return results.toArray(new DocFile[0]);
        }

        @Override
        public boolean renameTo(String displayName) {
            try {
                // Renaming can give the document a new uri, so the field is updated and later
                // calls reach the renamed document. On null or an error the old uri stays and
                // false is returned.
                Uri renamed = DocumentsContract.renameDocument(context.getContentResolver(), uri, displayName);
                if (renamed != null) {
                    uri = renamed;
                    return true;
                }
            } catch (Exception ignored) {
            }
            return false;
        }

        @Override
        public long length() {
            // A size of 0 also stands for a size that is unknown or can't be read.
            return queryLong(Document.COLUMN_SIZE);
        }
    }
}
