package com.velvonor.file.explorer.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.file.finder.RecentFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import file.info.FileInfo;
import model.DocumentInfo;

/**
 * The recent files (authority com.velvonor.file.explorer.recents): "rootrecent" is the document of
 * the Recent root, and its children are the files of primary storage changed in the last 7 days,
 * newest first, from the file index. Each child is the storage provider's document of the file
 * (named in its authority column), so it opens like a file of a directory page.
 */
public class RecentsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.velvonor.file.explorer.recents";
    public static final String ROOT_DOCUMENT_ID = "rootrecent";
    /** At most this many files of each kind (images, audio, ...). */
    private static final int MAX_PER_TYPE = 100;

    private static final int URI_ROOT = 1;
    private static final int URI_CHILDREN = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, ROOT_DOCUMENT_ID, URI_ROOT);
        MATCHER.addURI(AUTHORITY, "document/" + ROOT_DOCUMENT_ID, URI_ROOT);
        MATCHER.addURI(AUTHORITY, "document/" + ROOT_DOCUMENT_ID + "/children", URI_CHILDREN);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case URI_ROOT: {
                MatrixCursor result = new MatrixCursor(LibraryDocumentsProvider.PROJECTION);
                MatrixCursor.RowBuilder row = result.newRow();
                row.add(Document.COLUMN_DOCUMENT_ID, ROOT_DOCUMENT_ID);
                row.add(Document.COLUMN_DISPLAY_NAME, getContext().getString(R.string.root_recent));
                row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
                row.add(Document.COLUMN_FLAGS, 0);
                return result;
            }
            case URI_CHILDREN:
                return queryRecentFiles(uri.getQueryParameter("type"));
            default:
                throw new UnsupportedOperationException("Unsupported Uri " + uri);
        }
    }

    /** The recent files of a kind (type, from the list's filter: image, doc, ...), or of all kinds. */
    private Cursor queryRecentFiles(String type) {
        LibraryDocumentsProvider.awaitIndex();
        RecentFinder finder = new RecentFinder(type);
        finder.maxCount = MAX_PER_TYPE;
        finder.minModified = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
        ArrayList<String> columns = new ArrayList<>();
        Collections.addAll(columns, LibraryDocumentsProvider.PROJECTION);
        columns.add(DocumentInfo.COLUMN_AUTHORITY);
        MatrixCursor result = new MatrixCursor(columns.toArray(new String[0]));
        for (Object found : finder.find()) {
            FileInfo info = (FileInfo) found;
            Uri uri = ExternalStorageProvider.getUriForPath(info.path);
            if (uri == null) continue;
            MatrixCursor.RowBuilder row = result.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, DocumentsContract.getDocumentId(uri));
            row.add(Document.COLUMN_DISPLAY_NAME, info.name);
            row.add(Document.COLUMN_SIZE, info.size);
            row.add(Document.COLUMN_MIME_TYPE, info.mimeType);
            row.add(Document.COLUMN_LAST_MODIFIED, info.lastModified);
            row.add(Document.COLUMN_FLAGS, 0);
            row.add(DocumentInfo.COLUMN_PATH, info.path);
            row.add(DocumentInfo.COLUMN_DISPLAY_PATH, info.path);
            row.add(DocumentInfo.COLUMN_AUTHORITY, ExternalStorageProvider.AUTHORITY);
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == URI_ROOT ? Document.MIME_TYPE_DIR : null;
    }

    /** The picker's "resume" entries (DocumentsActivity, request 42) are not kept: nothing reads them. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
