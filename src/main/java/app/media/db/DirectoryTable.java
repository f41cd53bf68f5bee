/*
 * Keeps one row per directory, keyed by path, with name, lastModified and the three
 * hidden/no-media flags, using the same queue-and-flush scheme as the file tables. Changes gather
 * in three lists, each written in one transaction at 200 entries. removed holds directories
 * presumed gone until a queue call for their path takes them out. Unlike the file tables, the
 * flush methods and readAll swallow failures, and deleting a directory also removes every
 * directory row below it.
 */
package app.media.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import file.info.FileInfo;
import file.info.FileNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DirectoryTable implements MediaTable {

    /**
     * Pending directory changes; each list is cleared only after its batch write runs to the end.
     */
    public final List<FileInfo> deletes = new ArrayList<>(200);
    public final List<FileInfo> updates = new ArrayList<>(200);
    public final List<FileInfo> inserts = new ArrayList<>(200);
    /**
     * Directories presumed gone, keyed by path; flush turns what remains here into prefix deletes.
     */
    public final Map<String, FileInfo> removed = new HashMap<>();

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fewer columns than the file tables: there is no extension, mimeType or size.
        final StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS directory")
                .append(" (")
                .append("path").append(" TEXT NOT NULL PRIMARY KEY, ")
                .append("name").append(" TEXT NOT NULL, ")
                .append("lastModified").append(" INTEGER NOT NULL, ")
                .append("isHide").append(" BOOL NOT NULL, ")
                .append("inHidePath").append(" BOOL NOT NULL, ")
                .append("inNoMediaPath").append(" BOOL NOT NULL) ");
        db.execSQL(sb.toString());
    }

    @Override
    public boolean matches(FileInfo fi) {
        // Every directory belongs here, whatever its name.
        return fi.isDirectory;
    }

    @Override
    public void queueUpdate(SQLiteDatabase db, FileInfo fi) {
        // Re-queuing a path withdraws it from removed, so flush will not delete it.
        removed.remove(fi.path);
        updates.add(fi);
        if (updates.size() == 200) flushUpdates(db);
    }

    @Override
    public void queueInsert(SQLiteDatabase db, FileInfo fi) {
        removed.remove(fi.path);
        inserts.add(fi);
        if (inserts.size() == 200) flushInserts(db);
    }

    @Override
    public void queueDelete(SQLiteDatabase db, FileInfo fi) {
        removed.remove(fi.path);
        deletes.add(fi);
        if (deletes.size() == 200) flushDeletes(db);
    }

    @Override
    public void cache(FileInfo fi) {
        Objects.toString(fi);
        // Marks a known directory as presumed gone. Called after a queue call for the same path,
        // it would leave that directory and every row under it to be deleted on the next flush.
        removed.put(fi.path, fi);
    }

    @Override
    public Map<String, FileNode> readAll(SQLiteDatabase db) {
        // If the query itself throws, this empty map is returned. An error partway through returns
        // the rows read so far.
        Map<String, FileNode> results = Collections.emptyMap();
        Cursor c = null;
        try {
            c = db.query("directory", null, null, null, null, null, null);
            // Capacity equal to the row count with load factor 1 means the map never rehashes
            // while it fills.
            final Map<String, FileNode> map = results = new HashMap<>(c.getCount(), 1);
            if (c.moveToFirst()) {
                final int pathCid = c.getColumnIndex("path");
                final int nameCid = c.getColumnIndex("name");
                final int lastModifiedCid = c.getColumnIndex("lastModified");
                final int isHideCid = c.getColumnIndex("isHide");
                final int hiddenPathCid = c.getColumnIndex("inHidePath");
                final int nonoMediaPathCid = c.getColumnIndex("inNoMediaPath");
                do {
                    // Directories store no extension, MIME type or size, so these come back as
                    // empty strings and 0.
                    final FileInfo fi = new FileInfo(true, c.getString(pathCid),
                            c.getString(nameCid), "", "",
                            c.getLong(lastModifiedCid), 0,
                            c.getInt(isHideCid) == 1,
                            c.getInt(hiddenPathCid) == 1,
                            c.getInt(nonoMediaPathCid) == 1);
                    map.put(fi.path, new FileNode(fi));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            try {
                c.close();
            } catch (Throwable e) {
            }
        }
        return results;
    }

    @Override
    public void flush(SQLiteDatabase db) {
        // Deletes run first because their prefix match would also remove rows inserted under that
        // directory in the same flush.
        deletes.addAll(removed.values());
        removed.clear();
        if (!deletes.isEmpty()) flushDeletes(db);
        if (!inserts.isEmpty()) flushInserts(db);
        // Updates run last, after inserts.
        if (!updates.isEmpty()) flushUpdates(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Inserts all queued directories in one transaction through one compiled statement. If
     * compiling throws, the error is swallowed, the batch rolls back and the queue is kept.
     */
    public final void flushInserts(SQLiteDatabase db) {
        db.beginTransaction();
        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement(
                    "insert into directory(" +
                            " path, name, lastModified, isHide, inHidePath, inNoMediaPath" +
                            ") values(?,?,?,?,?,?)");

            // A row whose insert throws (for example a path that already has a row) is skipped;
            // the rest of the batch is still stored.
            for (FileInfo fi : inserts) {
                // Drops the previous row's values before binding this one.
                statement.clearBindings();
                bindRow(fi, statement);
                try {
                    statement.executeInsert();
                } catch (Exception e) {
                }
            }

            inserts.clear();
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (statement != null) statement.close();
            db.endTransaction();
        }
    }

    /**
     * Binds indexes 1 to 6 in the insert's column order, with flags as 1 or 0.
     */
    public final void bindRow(FileInfo fi, final SQLiteStatement statement) {
        statement.bindString(1, fi.path);
        statement.bindString(2, fi.name);
        statement.bindLong(3, fi.lastModified);
        statement.bindLong(4, fi.isHidden ? 1 : 0);
        statement.bindLong(5, fi.inHiddenPath ? 1 : 0);
        statement.bindLong(6, fi.inNoMediaPath ? 1 : 0);
    }

    /**
     * Updates each queued directory by path in one transaction with one reused ContentValues. On
     * an exception the batch rolls back, the error is swallowed and the queue is kept for a later
     * flush.
     */
    public final void flushUpdates(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            final ContentValues values = new ContentValues();
            for (FileInfo fi : updates) {
                fillValues(values, fi);
                // A path with no row is left alone: update reports 0 rows and nothing is inserted.
                db.update("directory", values, "path = ?", new String[]{fi.path});
            }
            updates.clear();
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every queued entry is treated as a directory, whatever its isDirectory flag.
     */
    public final void flushDeletes(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (FileInfo fi : deletes) {
                // removes the directory row and every row below it
                final StringBuilder sb = new StringBuilder();
                sb.append(fi.path);
                // For "/sdcard/DCIM" the prefix is "/sdcard/DCIM/", matching "/sdcard/DCIM/a"
                // but not "/sdcard/DCIM2"; the equality term removes the directory itself.
                sb.append(fi.path.endsWith("/") ? "" : "/");
                final String prefix = sb.toString();
                // The substr term compares the leading characters of path with the prefix, so the
                // prefix is bound twice and the plain path once.
                db.delete("directory", "substr(path, 1, length(?)) = ? OR path = ?",
                        new String[]{prefix, prefix, fi.path});
            }
            deletes.clear();
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clears the reused values first; only the six columns this table has are written.
     */
    public final void fillValues(ContentValues values, FileInfo fi) {
        values.clear();
        values.put("path", fi.path);
        values.put("name", fi.name);
        values.put("lastModified", fi.lastModified);
        values.put("isHide", fi.isHidden);
        values.put("inHidePath", fi.inHiddenPath);
        values.put("inNoMediaPath", fi.inNoMediaPath);
    }

}
