/*
 * Holds the tables that make up the file index and a reference-counted writable database shared by
 * its users. The constructor creates one instance of each table class. acquire opens the database
 * on first use and counts users; release closes it when the count returns to zero, so every
 * acquire needs a matching release.
 */
package app.media.db;

import android.database.sqlite.SQLiteDatabase;

import app.store.FileStore;
import app.info.AppInfoUtils;

import java.util.ArrayList;
import java.util.List;

final public class DatabaseManager {
    /**
     * Kept in registration order: DirectoryTable first, then the seven file tables.
     */
    public final List<MediaTable> tables = new ArrayList<>();
    /**
     * The open database and the number of unreleased acquires; acquire and release change both
     * only while synchronized on this manager.
     */
    public SQLiteDatabase database;
    public int openCount = 0;

    public DatabaseManager() {
        registerTable(DirectoryTable.class);
        registerTable(ImageTable.class);
        registerTable(AudioTable.class);
        registerTable(VideoTable.class);
        registerTable(ApkTable.class);
        registerTable(ArchiveTable.class);
        registerTable(TextTable.class);
        registerTable(OthersTable.class);
    }

    /**
     * Instantiates the class through its public no-argument constructor. An inaccessible or
     * abstract class becomes an IllegalStateException, which fails the manager's constructor.
     */
    public final void registerTable(final Class<? extends MediaTable> clazz) {
        try {
            final MediaTable table = clazz.newInstance();
            tables.add(table);
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Maps numeric type codes to table names; for example, 5 gives apk and 1000 gives others. Any
     * other code throws IllegalArgumentException.
     */
    public static String typeName(int type) {
        switch (type) {
            case 0:
                return "directory";
            case 1:
                return "audio";
            case 2:
                return "video";
            case 3:
                return "image";
            case 4:
                return "text";
            case 5:
                return "apk";
            case 6:
                return "archive";
            case 1000:
                return "others";
        }
        throw new IllegalArgumentException(AppInfoUtils.newBuilderWithInt("invalid type[", type, "]").toString());
    }

    public void release() {
        synchronized (this) {
            // Surplus releases, and releases with nothing open, are ignored instead of driving the
            // count negative.
            if (openCount == 0 || database == null) return;

            --openCount;
            if (openCount == 0) {
                try {
                    if (database != null) {
                        database.close();
                    }
                } catch (Throwable ignored) {
                }
                // Clearing the reference lets the next acquire reopen the database.
                database = null;
            }
        }
    }

    public void acquire(FileStore.StoreDbHelper openHelper) {
        synchronized (this) {
            if (database == null) {
                // Only the first acquire opens the database; later ones reuse it.
                database = openHelper.getWritableDatabase();
            }
            ++openCount;
        }
    }
}
