/*
 * Shared logic for tables holding one row per file, keyed by path, with name, extension, MIME
 * type, lastModified, size and three hidden/no-media flags. readAll loads every row and marks rows
 * that no longer match as removed. cache records a known row as presumed gone, and queuing any
 * change for that path takes it back out. Each queue writes itself in one transaction when it
 * reaches 200 entries. flush turns whatever is left in removed into deletes and writes deletes,
 * updates and inserts in that order, so subclasses only supply the table name and the matching
 * rule.
 */
package app.media.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import file.info.FileInfo;
import file.info.FileNode;
import app.info.AppInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseMediaTable implements MediaTable {

    /**
     * Pending changes of each kind. A list is written when it reaches 200 entries or on flush, and
     * is cleared once its write completes.
     */
    public final List<FileInfo> deletes = new ArrayList<>(200);
    public final List<FileInfo> updates = new ArrayList<>(200);
    public final List<FileInfo> inserts = new ArrayList<>(200);
    /**
     * Rows, keyed by path, that are presumed gone. cache fills it, and so does readAll for rows
     * failing matches. The queue methods remove any path they see, and flush turns the rest into
     * deletes.
     */
    public final Map<String, FileInfo> removed = new HashMap<>();

    /**
     * INSERT with nine placeholders, built once per instance. Its column order (path, name,
     * extension, mimeType, lastModified, size, isHide, inHidePath, inNoMediaPath) is the order
     * bindRow binds indexes 1 to 9.
     */
    public final String insertSql;

    /**
     * The constructor calls the abstract tableName, so a subclass's tableName must not depend on
     * its own fields, which are not yet initialised at this point.
     */
    public BaseMediaTable() {
        final StringBuilder sb = AppInfoUtils.newBuilderWith("INSERT INTO ").append(tableName()).append("( ")
                .append("path").append(", ");
        AppInfoUtils.appendFour(sb, "name", ", ", "extension", ", ");
        AppInfoUtils.appendFour(sb, "mimeType", ", ", "lastModified", ", ");
        AppInfoUtils.appendFour(sb, "size", ", ", "isHide", ", ");

        sb.append("inHidePath").append(", ")
                .append("inNoMediaPath").append(") VALUES(?,?,?,?,?,?,?,?,?)");
        insertSql = sb.toString();
    }

    public abstract String tableName();

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // path is the primary key, so a file has at most one row per table. IF NOT EXISTS makes
        // repeated calls harmless.
        final StringBuilder sb = AppInfoUtils.newBuilderWith("CREATE TABLE IF NOT EXISTS ").append(tableName()).append(" (")
                .append("path").append(" TEXT NOT NULL PRIMARY KEY, ");
        AppInfoUtils.appendFour(sb, "name", " TEXT NOT NULL, ", "extension", " TEXT NOT NULL, ");
        AppInfoUtils.appendFour(sb, "mimeType", " TEXT NOT NULL, ", "lastModified", " INTEGER NOT NULL, ");
        AppInfoUtils.appendFour(sb, "size", " INTEGER NOT NULL, ", "isHide", " BOOL NOT NULL, ");

        sb.append("inHidePath").append(" BOOL NOT NULL, ")
                .append("inNoMediaPath").append(" BOOL NOT NULL) ");
        db.execSQL(sb.toString());
    }

    @Override
    public final void queueUpdate(SQLiteDatabase db, FileInfo fi) {
        // Taking the path out of removed keeps flush from deleting a file that was seen again; the
        // other two queue methods do the same.
        removed.remove(fi.path);
        updates.add(fi);
        // The 200th queued update triggers a write of all 200 at once, which bounds both memory
        // and transaction size.
        if (updates.size() == 200) flushUpdates(db);
    }

    @Override
    public final void queueInsert(SQLiteDatabase db, FileInfo fi) {
        removed.remove(fi.path);
        inserts.add(fi);
        if (inserts.size() == 200) flushInserts(db);
    }

    @Override
    public final void queueDelete(SQLiteDatabase db, FileInfo fi) {
        removed.remove(fi.path);
        deletes.add(fi);
        if (deletes.size() == 200) flushDeletes(db);
    }

    @Override
    public void cache(FileInfo fi) {
        // Must precede any queue call for the same path. If cache follows queueUpdate, the path
        // stays in removed, and flush deletes the row before updating it, so the row is lost.
        removed.put(fi.path, fi);
    }

    @Override
    public final Map<String, FileNode> readAll(SQLiteDatabase db) {
        HashMap<String, FileNode> results;
        Cursor c = null;
        try {
            // The null arguments mean no filter, grouping or ordering: every row and column is
            // read.
            c = db.query(tableName(), null, null, null, null, null, null);
            final int count = c.getCount();
            // Capacity equal to the row count with load factor 1 lets the map hold every row
            // without rehashing.
            results = new HashMap<>(count, 1);
            if (c.moveToFirst()) {
                final int pathCid = c.getColumnIndex("path");
                final int nameCid = c.getColumnIndex("name");
                final int extensionCid = c.getColumnIndex("extension");
                final int mimeTypeCid = c.getColumnIndex("mimeType");
                final int sizeCid = c.getColumnIndex("size");
                final int lastModifiedCid = c.getColumnIndex("lastModified");
                final int isHideCid = c.getColumnIndex("isHide");
                final int hiddenPathCid = c.getColumnIndex("inHidePath");
                final int nonoMediaPathCid = c.getColumnIndex("inNoMediaPath");

                do {
                    final String path = c.getString(pathCid);
                    final String name = c.getString(nameCid);
                    final String extension = c.getString(extensionCid);
                    final String mimeType = c.getString(mimeTypeCid);
                    final long lastModified = c.getLong(lastModifiedCid);
                    final long size = c.getLong(sizeCid);
                    // Flags are stored as 1 or 0; any other value reads as false.
                    final boolean ise = c.getInt(isHideCid) == 1;
                    final boolean ipe = c.getInt(hiddenPathCid) == 1;
                    final boolean inpe = c.getInt(nonoMediaPathCid) == 1;

                    // Rows come back with isDirectory false, since this table holds only files.
                    final FileInfo fi = new FileInfo(false, path,
                            name, extension, mimeType,
                            lastModified, size, ise, ipe, inpe);
                    final FileNode son = new FileNode(fi);

                    // rows that no longer belong to this table are queued for removal
                    if (matches(fi)) {
                        results.put(path, son);
                    } else {
                        removed.put(path, fi);
                    }
                } while (c.moveToNext());
            }
        } finally {
            try {
                c.close();
            } catch (Throwable e) {
            }
        }
        return results;
    }

    @Override
    public final void flush(SQLiteDatabase db) {
        // Anything still in removed was never re-queued, so its rows are deleted. Clearing it
        // keeps the next flush from queuing them again.
        deletes.addAll(removed.values());
        removed.clear();

        // Deletes run first because a directory's prefix match would also remove rows inserted
        // under it in the same flush.
        if (!deletes.isEmpty()) flushDeletes(db);
        // Each step runs only when its queue is non-empty, which avoids empty transactions;
        // updates precede inserts here.
        if (!updates.isEmpty())flushUpdates(db);
        if (!inserts.isEmpty()) flushInserts(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Writes all queued inserts in one transaction, reusing one compiled statement. If any insert
     * throws, the transaction is not marked successful, so the whole batch rolls back. The row in
     * progress is dropped from the queue and the rest stay for the next flush.
     */
    public final void flushInserts(SQLiteDatabase db) {
        db.beginTransaction();
        FileInfo fi = null;
        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement(insertSql);
            for (FileInfo i : inserts) {
                fi = i;
                // Clears the previous row's values before binding the next.
                statement.clearBindings();
                bindRow(i, statement);
                statement.executeInsert();
            }
            inserts.clear();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (fi != null) {
                inserts.remove(fi);
            }
        } finally {
            if (statement != null) statement.close();
            db.endTransaction();
        }
    }

    /**
     * Binds the nine values in insertSql's column order, with booleans as 1 or 0.
     */
    public final void bindRow(FileInfo fi, final SQLiteStatement statement) {
        statement.bindString(1, fi.path);
        statement.bindString(2, fi.name);
        statement.bindString(3, fi.extension);
        statement.bindString(4, fi.mimeType);
        statement.bindLong(5, fi.lastModified);
        statement.bindLong(6, fi.size);
        statement.bindLong(7, fi.isHidden ? 1 : 0);
        statement.bindLong(8, fi.inHiddenPath ? 1 : 0);
        statement.bindLong(9, fi.inNoMediaPath ? 1 : 0);
    }

    /**
     * Updates each queued row by path in one transaction. An exception propagates to the caller
     * and rolls the batch back; the queue is kept because clear is skipped.
     */
    public final void flushUpdates(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            final ContentValues values = new ContentValues();
            for (FileInfo fi : updates) {
                fillValues(values, fi);
                // A path with no row updates nothing and raises no error.
                db.update(tableName(), values, "path = ? ", new String[]{fi.path});
            }
            updates.clear();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes queued entries in one transaction: a file by exact path, a directory by removing
     * every row under its path. An exception rolls back and leaves the queue intact.
     */
    public final void flushDeletes(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (FileInfo fi : deletes) {
                if (!fi.isDirectory) {
                    db.delete(tableName(), "path = ? ", new String[]{fi.path});
                } else {
                    final StringBuilder sb = new StringBuilder();
                    // For "/sdcard/DCIM" the prefix is "/sdcard/DCIM/", matching
                    // "/sdcard/DCIM/a.jpg" but not "/sdcard/DCIM2/b.jpg".
                    sb.append(fi.path)
                            .append(fi.path.endsWith("/") ? "" : "/");
                    // substr(path, 1, length(?)) takes as many leading characters of path as the
                    // prefix has, so the same prefix is bound to both placeholders.
                    db.delete(tableName(), "substr(path, 1, length(?)) = ?", new String[]{sb.toString(), sb.toString()});
                }
            }
            deletes.clear();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clearing first keeps the previous row's keys out of the reused ContentValues. path is
     * written too, with the same value as the WHERE argument.
     */
    public final void fillValues(ContentValues values, FileInfo fi) {
        values.clear();
        values.put("path", fi.path);
        values.put("name", fi.name);
        values.put("extension", fi.extension);
        values.put("mimeType", fi.mimeType);
        values.put("size", fi.size);
        values.put("lastModified", fi.lastModified);
        values.put("isHide", fi.isHidden);
        values.put("inHidePath", fi.inHiddenPath);
        values.put("inNoMediaPath", fi.inNoMediaPath);
    }
}
