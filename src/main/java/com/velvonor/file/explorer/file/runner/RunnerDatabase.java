/*
 * Keeps a reference-counted shared SQLite connection for two tables: file_runner, holding an open
 * count and last open time per extension and component, and default_runner, mapping each extension
 * to one component. acquire opens the database for the first user and release closes it when the
 * count returns to zero, so every access to database must sit between an acquire and a release, as
 * setDefaultRunner and clearDefaultRunners do. All state is static and shared by every caller.
 */
package com.velvonor.file.explorer.file.runner;

import android.content.ComponentName;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.velvonor.file.explorer.FileApp;

public class RunnerDatabase {

    public static final DbHelper helper = new DbHelper();

    public static SQLiteDatabase database;
    /**
     * Number of open acquire calls; changed only inside the class-synchronized acquire and
     * release.
     */
    public static int refCount = 0;

    public static synchronized void acquire() {
        if (refCount == 0) {
            database = helper.getWritableDatabase();
        }
        refCount++;
    }

    public static synchronized void release() {
        // An extra release at zero does not go negative; e.g. two acquires give 2, the first
        // release leaves the database open at 1, the second closes and clears it at 0.
        if (refCount > 0) {
            refCount--;
        }

        if (refCount == 0) {
            if (database != null) {
                database.close();
                database = null;
            }
        }
    }

    /**
     * An empty extension is ignored. A null component is stored as an empty string because the
     * column is NOT NULL.
     */
    public static void setDefaultRunner(String extension, ComponentName component) {
        if (TextUtils.isEmpty(extension)) {
            return;
        }

        acquire();
        try {
            ContentValues values = new ContentValues();
            values.put(DbHelper.COL_COMPONENT_NAME, component == null ? "" : component.flattenToString());
            values.put(DbHelper.COL_EXTENSION, extension);

            // The extension is the primary key, so replacing keeps one default per extension and a
            // later call overwrites an earlier one.
            database.insertWithOnConflict(DbHelper.DEFAULT_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            release();
        }
    }

    /** Forgets the default runner of every extension. */
    public static void clearDefaultRunners() {
        acquire();
        try {
            // A null where clause deletes every row in the table.
            database.delete(DbHelper.DEFAULT_TABLE, null, null);
        } finally {
            release();
        }
    }

    public static class DbHelper extends SQLiteOpenHelper {

        public static final String TABLE = "file_runner";
        public static final String DEFAULT_TABLE = "default_runner";
        public static final String COL_OPEN_COUNT = "open_count";
        public static final String COL_COMPONENT_NAME = "cn";
        public static final String COL_EXTENSION = "extension";
        public static final String COL_LAST_OPEN_TIME = "last_open_time";
        public static final String _ID = "_id";

        public DbHelper() {
            // Database file FileRunner.db at schema version 1, opened with the application context
            // from FileApp.instance.
            super(FileApp.instance, "FileRunner.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Nothing makes extension and component unique here; openWithRunner's
            // query-then-update is what keeps one row per pair.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COL_COMPONENT_NAME + " TEXT NOT NULL, " +
                    COL_EXTENSION + " TEXT NOT NULL, " +
                    COL_OPEN_COUNT + " INTEGER NOT NULL, " +
                    COL_LAST_OPEN_TIME + " LONG NOT NULL)");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + DEFAULT_TABLE + " (" +
                    COL_EXTENSION + " TEXT NOT NULL PRIMARY KEY, " +
                    COL_COMPONENT_NAME + " TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        }

    }

    /**
     * Holds the values of one file_runner row: extension, component, open count and last open
     * time.
     */
    public static class OpenData {
        public String extension;
        public ComponentName component;
        public int openCount;
        public long lastOpenTime;

        @NonNull
        @Override
        public String toString() {
            return "OpenData{" + "extension='" + extension + '\'' + ", cn=" + component + ", openCount=" + openCount + ", lastOpenTime=" + lastOpenTime + '}';
        }
    }
}
