/*
 * Fills a DocumentInfo either from the current row of a provider cursor or by querying a document
 * uri, whose single row is read the same way. Every path ends in deriveFields, which builds
 * derivedUri from the authority and the document id. The authority decides the local, cloud and
 * network checks, and the flags bits decide what the provider allows. Equality and the hash use
 * only the authority and the document id. Parcel writing and reading go field by field in one
 * order, and derivedUri is rebuilt after reading rather than stored.
 */
package model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.text.TextUtils;

import com.velvonor.file.explorer.FileApp;

import java.io.FileNotFoundException;
import java.util.Objects;

/**
 * One document of a documents provider, read from the provider's cursor.
 */
public class DocumentInfo implements Parcelable {
    /** Extra columns the app's own providers return besides the standard ones. */
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_DISPLAY_PATH = "display_path";
    /**
     * Lets one cursor carry each row's provider, as the picker's loader does. fromCursor without
     * an authority reads it from this column.
     */
    public static final String COLUMN_AUTHORITY = "android:authority";

    public String authority;
    public String documentId;
    public String mimeType;
    public String displayName;
    /**
     * lastModified and size read -1 when their column is missing or null, while flags and icon
     * read 0.
     */
    public long lastModified;
    public int flags;
    public String summary;
    public long size;
    public int icon;
    public String path;
    public String displayPath;

    /**
     * Null unless both authority and documentId are set.
     */
    public Uri derivedUri;

    public DocumentInfo() {
    }

    /** Null when the document cannot be read. */
    public static DocumentInfo fromUri(Uri uri) {
        // A null uri gives null without any query.
        if (uri == null) return null;
        try {
            return fromResolver(FileApp.instance.getContentResolver(), uri);
        } catch (FileNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static DocumentInfo fromUri(Context context, Uri uri) throws FileNotFoundException {
        return fromResolver(context.getContentResolver(), uri);
    }

    public static DocumentInfo fromUri(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        return fromResolver(resolver, uri);
    }

    public static DocumentInfo fromResolver(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        DocumentInfo info = new DocumentInfo();
        info.updateFromUri(resolver, uri);
        return info;
    }

    /** Reads the cursor's current row; the authority comes from its authority column, if any. */
    public static DocumentInfo fromCursor(Cursor cursor) {
        // Without that column the authority is null, and so is derivedUri.
        return fromCursor(cursor, getString(cursor, COLUMN_AUTHORITY));
    }

    public static DocumentInfo fromCursor(Cursor cursor, String authority) {
        DocumentInfo info = new DocumentInfo();
        info.updateFromCursor(cursor, authority);
        return info;
    }

    public void updateFromUri(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        Cursor cursor = null;
        try {
            // A null projection asks for every column, so the app's extra columns come along when
            // the provider has them.
            cursor = resolver.query(uri, null, null, null, null);
            // A null cursor, or one without rows, counts as a missing document.
            if (cursor == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException("Missing details for " + uri);
            }
            updateFromCursor(cursor, uri.getAuthority());
        } catch (RuntimeException e) {
            FileNotFoundException fnf = new FileNotFoundException("Failed to query " + uri);
            fnf.initCause(e);
            throw fnf;
        } finally {
            // Runs on every path, after a throw too, so the cursor is always closed.
            if (cursor != null) cursor.close();
        }
    }

    public void updateFromCursor(Cursor cursor, String authority) {
        // Every field is overwritten. A column the cursor lacks leaves null, -1 or 0, not the
        // earlier value.
        this.authority = authority;
        this.documentId = getString(cursor, Document.COLUMN_DOCUMENT_ID);
        this.mimeType = getString(cursor, Document.COLUMN_MIME_TYPE);
        this.displayName = getString(cursor, Document.COLUMN_DISPLAY_NAME);
        this.lastModified = getLong(cursor, Document.COLUMN_LAST_MODIFIED);
        this.flags = getInt(cursor, Document.COLUMN_FLAGS);
        this.summary = getString(cursor, Document.COLUMN_SUMMARY);
        this.size = getLong(cursor, Document.COLUMN_SIZE);
        this.icon = getInt(cursor, Document.COLUMN_ICON);
        this.path = getString(cursor, COLUMN_PATH);
        this.displayPath = getString(cursor, COLUMN_DISPLAY_PATH);
        // Must follow the reads, since it uses authority and documentId.
        deriveFields();
    }

    public void deriveFields() {
        derivedUri = authority != null && documentId != null
                ? DocumentsContract.buildDocumentUri(authority, documentId) : null;
    }

    public boolean isDirectory() {
        // A null MIME type is not a folder.
        return Document.MIME_TYPE_DIR.equals(mimeType);
    }

    public boolean isCreateSupported() {
        // Tests a single bit of the provider's flags. With flags 0, as when the column is missing,
        // every support check is false.
        return (flags & Document.FLAG_DIR_SUPPORTS_CREATE) != 0;
    }

    public boolean canCreate() {
        return isDirectory() && isCreateSupported();
    }

    public boolean isMoveSupported() {
        return (flags & Document.FLAG_SUPPORTS_MOVE) != 0;
    }

    public boolean isCopySupported() {
        return (flags & Document.FLAG_SUPPORTS_COPY) != 0;
    }

    public boolean isMediaDocument() {
        return RootInfo.AUTHORITY_MEDIA.equals(authority);
    }

    /** Documents with a path on the device's file system. */
    public boolean isLocal() {
        return RootInfo.AUTHORITY_STORAGE.equals(authority) || isMediaDocument()
                || RootInfo.AUTHORITY_NONMEDIA.equals(authority);
    }

    public boolean isCloud() {
        return RootInfo.AUTHORITY_CLOUD.equals(authority);
    }

    public boolean isCloudStorage() {
        return isCloud();
    }

    /** A cloud drive's top folder. */
    public boolean isCloudStorageRoot() {
        // A cloud document whose path is null, empty or "/" is the drive's top folder.
        return isCloud() && (TextUtils.isEmpty(path) || "/".equals(path));
    }

    /** A document of an AliPan drive: its cloud document ids start with "alipan". */
    public boolean isAliPan() {
        return isCloud() && documentId != null && documentId.startsWith("alipan");
    }

    /** A document of the device's shared storage. */
    public boolean isOnStorage() {
        return RootInfo.AUTHORITY_STORAGE.equals(authority);
    }

    public boolean isNetworkStorage() {
        return RootInfo.AUTHORITY_NETWORK.equals(authority);
    }

    /** A document on an SMB server: its saved connection speaks smb. */
    public boolean isSmb() {
        // The connection is looked up only for network documents, because && stops at the first
        // false.
        return isNetworkStorage()
                && "smb".equals(com.velvonor.file.explorer.provider.NetworkStorageProvider.getConnection(documentId).scheme);
    }

    /** Documents of servers and cloud drives, which need no storage permission. */
    public boolean isRemoteDocument() {
        return isNetworkStorage() || isCloud();
    }

    /** Non-local documents are opened through their content uri. */
    public boolean prefersDerivedUri() {
        // True for any document that is not local, and for a local one without a path. It is false
        // only for a local document with a path.
        return !isLocal() || TextUtils.isEmpty(path);
    }

    /** Android/data and Android/obb need special access from Android 11 on. */
    public boolean isRestricted() {
        // A substring test anywhere in the path, so for example
        // "/storage/emulated/0/Android/data/x" matches.
        return path != null && (path.contains("/Android/data") || path.contains("/Android/obb"));
    }

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a missing column, which is read here as null.
        return index != -1 ? cursor.getString(index) : null;
    }

    public static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // -1 stands for unknown, so a real 0 stays distinct from a missing value.
        if (index == -1 || cursor.isNull(index)) return -1;
        return cursor.getLong(index);
    }

    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index != -1 ? cursor.getInt(index) : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DocumentInfo)) return false;
        DocumentInfo other = (DocumentInfo) o;
        // Two infos of the same document are equal even if their names, sizes or flags differ.
        // hashCode uses the same two fields, as equality requires.
        return Objects.equals(authority, other.authority) && Objects.equals(documentId, other.documentId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(authority, documentId);
    }

    @Override
    public String toString() {
        return "Document{docId=" + documentId + ", name=" + displayName + ", uri=" + derivedUri + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int f) {
        // The write order must match createFromParcel's read order, field by field. derivedUri is
        // not written.
        dest.writeString(authority);
        dest.writeString(documentId);
        dest.writeString(mimeType);
        dest.writeString(displayName);
        dest.writeLong(lastModified);
        dest.writeInt(flags);
        dest.writeString(summary);
        dest.writeLong(size);
        dest.writeInt(icon);
        dest.writeString(path);
        dest.writeString(displayPath);
    }

    public static final Creator<DocumentInfo> CREATOR = new Creator<DocumentInfo>() {
        @Override
        public DocumentInfo createFromParcel(Parcel in) {
            DocumentInfo info = new DocumentInfo();
            info.authority = in.readString();
            info.documentId = in.readString();
            info.mimeType = in.readString();
            info.displayName = in.readString();
            info.lastModified = in.readLong();
            info.flags = in.readInt();
            info.summary = in.readString();
            info.size = in.readLong();
            info.icon = in.readInt();
            info.path = in.readString();
            info.displayPath = in.readString();
            // Rebuilds derivedUri, which the parcel does not carry.
            info.deriveFields();
            return info;
        }

        @Override
        public DocumentInfo[] newArray(int size) {
            return new DocumentInfo[size];
        }
    };
}
