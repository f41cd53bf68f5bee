/*
 * Keeps two tables, saved connections and bookmarked folders, in a SQLite database and exposes
 * each at a single content uri. Every query, insert, delete and update resolves its table through
 * table(), which throws IllegalArgumentException for any other uri. Query cursors watch their uri,
 * and writes that change rows notify that uri, so open cursors reload. ExternalStorageProvider
 * reads the bookmark table's _id, title and path columns and watches its uri.
 */
package com.velvonor.file.explorer.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's own data: saved network connections and bookmarked folders.
 */
public class ExplorerProvider extends ContentProvider {
    public static final String AUTHORITY = "com.velvonor.file.explorer.explorer";
    private static final String TABLE_CONNECTION = "connection";
    private static final String TABLE_BOOKMARK = "bookmark";

    /**
     * Codes 1 and 2 are what table() switches on.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Only the bare table paths are registered. A uri with an appended id, such as the one
        // insert returns, does not match, and table() rejects it.
        MATCHER.addURI(AUTHORITY, TABLE_CONNECTION, 1);
        MATCHER.addURI(AUTHORITY, TABLE_BOOKMARK, 2);
    }

    /**
     * Set in onCreate; SQLiteOpenHelper opens or creates the database file only on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private SQLiteOpenHelper helper;

    public static Uri buildConnectionsUri() {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(TABLE_CONNECTION).build();
    }

    public static Uri bookmarksUri() {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(TABLE_BOOKMARK).build();
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case 1:
                return TABLE_CONNECTION;
            case 2:
                return TABLE_BOOKMARK;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // Version 1; the helper's onCreate runs only when the database file does not exist yet.
        helper = new SQLiteOpenHelper(getContext(), "explorer.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_CONNECTION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT, scheme TEXT, type TEXT, host TEXT, port INTEGER, username TEXT,"
                        + " password TEXT, path TEXT, anonymous_login INTEGER)");
                db.execSQL("CREATE TABLE " + TABLE_BOOKMARK + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " root_id TEXT, authority TEXT, title TEXT, path TEXT, icon INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        // Observer null and syncToNetwork false. The null-context check lets a write finish even
        // when there is no context to notify through.
        if (context != null) context.getContentResolver().notifyChange(uri, null, false);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        // Lets insert, update and delete on the same uri refresh this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure; no row was added, so nothing is notified
        // and the caller gets null.
        if (id == -1) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        // Notifies only when at least one row was removed, so a delete that matches nothing causes
        // no reloads.
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        // Same rule as delete: an update that touches no rows is silent.
        if (count > 0) notifyChange(uri);
        return count;
    }
}
