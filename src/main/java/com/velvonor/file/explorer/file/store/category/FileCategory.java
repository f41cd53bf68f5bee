/*
 * Serves as the base for the per-type file tables. Each subclass supplies a table name and an
 * accept rule, and this class keeps that table in step with the entries it is given. Entries
 * arrive through markStale, markInserted, markUpdated and markDeleted. Each pending list is
 * written in its own transaction when it reaches 200 entries, and flush writes the rest after
 * turning every still-cached stale entry into a deletion. loadAll reads the table back and sends
 * rows its accept rule now rejects straight into the stale cache, so the next flush removes them.
 */
package com.velvonor.file.explorer.file.store.category;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;

import common.CommonUtils;

import fileinfo.FileEntryInfo;
import fileinfo.StoredEntry;

import ioutil.IoUtils;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import paths.PathUtils;
import paths.StorageRoots;

import store.StoreCategory;

import strings.StringOps;

public abstract class FileCategory implements StoreCategory {

    /**
     * Paths to remove by exact match, filled by markDeleted and by flush from the cache.
     */
    public final ArrayList pendingDeletes = new ArrayList<>(200);
    /**
     * Entries to rewrite by path; cleared only when updatePending commits.
     */
    public final ArrayList pendingUpdates = new ArrayList<>(200);
    /**
     * Entries to insert or replace, cleared by a successful insertPending and also by markInserted
     * right after a 200-entry write.
     */
    public final ArrayList pendingInserts = new ArrayList<>(200);
    /**
     * Stale entries keyed by path. markStale and loadAll add them, any mark call removes its path,
     * and flush deletes whatever is left.
     */
    public final ConcurrentHashMap cache = new ConcurrentHashMap<>();

    /**
     * Built once per instance from getTableName, so each subclass gets SQL aimed at its own table.
     */
    public final String insertSql;
    public final String updateSql;

    /**
     * getTableName runs here, before any subclass field is initialized, so an override must return
     * a value that does not depend on instance fields, as the constant-returning subclasses do.
     */
    public FileCategory() {
        // 初始化时构建并存储 SQL 语句
        insertSql = "INSERT OR REPLACE INTO " + getTableName() + "( path, name, extension, mimeType, lastModified, size, isHide, inHidePath, inNoMediaPath) " +
                "VALUES" + "(?,?,?,?,?,?,?,?,?)";
        // Path comes last, as parameter 9, to serve the WHERE clause; bindUpdateArgs follows this
        // order.
        updateSql = "UPDATE " + getTableName() + " SET name=?, extension=?, mimeType=?, lastModified=?, size=?, isHide=?, inHidePath=?, inNoMediaPath=? " +
                " WHERE path=?";
    }

    public abstract String getTableName();

    @Override
    public final void deleteAndroidDirEntries(SQLiteDatabase db) {
        // Only rows under that directory match, not a row at the directory's own path.
        String selection = "path like ? ";
        String hiddenSafeDirPath = PathUtils.child(StorageRoots.externalRoot, "A\u200bndroid");
        String[] selectionArgs = {StringOps.concat(hiddenSafeDirPath, "/%")};
        db.delete(getTableName(), selection, selectionArgs);
    }

    @Override
    public final void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() +
                " (path TEXT NOT NULL PRIMARY KEY, " +
                "name TEXT NOT NULL, " +
                "extension TEXT NOT NULL, " +
                "mimeType TEXT NOT NULL, " +
                "lastModified INTEGER NOT NULL, " +
                "size INTEGER NOT NULL, " +
                "isHide BOOL NOT NULL, " +
                "inHidePath BOOL NOT NULL, " +
                "inNoMediaPath BOOL NOT NULL) ");
    }

    @Override
    public final Map loadAll(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), null, null, null, null, null, null);
            Map<String, StoredEntry> dbEntries;

            // An empty table, or a cursor that cannot move to its first row, returns the shared
            // empty map.
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                int pathIdx = cursor.getColumnIndex("path");
                int nameIdx = cursor.getColumnIndex("name");
                int extensionIdx = cursor.getColumnIndex("extension");
                int mimeTypeIdx = cursor.getColumnIndex("mimeType");
                int sizeIdx = cursor.getColumnIndex("size");
                int lastModifiedIdx = cursor.getColumnIndex("lastModified");
                int isHideIdx = cursor.getColumnIndex("isHide");
                int inHidePathIdx = cursor.getColumnIndex("inHidePath");
                int inNoMediaPathIdx = cursor.getColumnIndex("inNoMediaPath");
                int count = cursor.getCount();
                // The capacity equals the row count at load factor 1.0, so storing every row never
                // resizes the map; rows diverted to cache leave part of it unused.
                dbEntries = new HashMap(count, 1.0f);

                do {
                    String path = cursor.getString(pathIdx);
                    String name = cursor.getString(nameIdx);
                    String extension = cursor.getString(extensionIdx);
                    String mimeType = cursor.getString(mimeTypeIdx);
                    long lastModified = cursor.getLong(lastModifiedIdx);
                    long size = cursor.getLong(sizeIdx);
                    // Only a stored 1 reads as true.
                    boolean isHide = cursor.getInt(isHideIdx) == 1;
                    boolean inHidePath = cursor.getInt(inHidePathIdx) == 1;
                    boolean inNoMediaPath = cursor.getInt(inNoMediaPathIdx) == 1;

                    // Rows here are always rebuilt as files, never as directories.
                    FileEntryInfo fileEntryInfo = new FileEntryInfo(false, path, name, extension, mimeType, lastModified, size, isHide, inHidePath, inNoMediaPath);
                    StoredEntry entry = new StoredEntry(fileEntryInfo);

                    // A row the current accept rule rejects, for instance one whose extension is
                    // no longer in this category's set, is not returned. It goes into cache
                    // instead, so the next flush deletes it from this table.
                    if (accept(fileEntryInfo)) {
                        dbEntries.put(path, entry);
                    } else {
                        cache.put(path, fileEntryInfo);
                    }
                } while (cursor.moveToNext());
            } else {
                dbEntries = Collections.EMPTY_MAP;
            }

            return dbEntries;
        } catch (Throwable e) {
            CommonUtils.reportError(e);
            return Collections.EMPTY_MAP;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    @Override
    public final void flush(SQLiteDatabase db) {
        // 已经写入数据库的需要标记为删除
        Collection<FileEntryInfo> all = cache.values();
        // Every entry still cached was never marked after going stale, so it becomes an exact-path
        // deletion.
        pendingDeletes.addAll(all);
        cache.clear();
        // Deletes run first, then updates, then inserts, so a path queued for both deletion and
        // insertion ends with its inserted row present.
        if (!pendingDeletes.isEmpty()) {
            deletePending(db);
        }
        if (!pendingUpdates.isEmpty()) {
            updatePending(db);
        }
        if (!pendingInserts.isEmpty()) {
            insertPending(db);
        }
    }

    @Override
    public final void markInserted(SQLiteDatabase db, FileEntryInfo fileEntryInfo) {
        // Removing the path from cache keeps an entry that was just seen out of flush's deletions.
        cache.remove(fileEntryInfo.path);

        pendingInserts.add(fileEntryInfo);
        // Queued inserts are written as soon as exactly 200 are waiting.
        if (pendingInserts.size() == 200) {
            insertPending(db);
            pendingInserts.clear();
        }
    }

    @Override
    public final void markDeleted(SQLiteDatabase db, FileEntryInfo fileEntryInfo) {
        cache.remove(fileEntryInfo.path);

        pendingDeletes.add(fileEntryInfo);
        // deletePending has no catch, so a failed delete throws out of markDeleted to its caller.
        if (pendingDeletes.size() == 200) {
            deletePending(db);
        }
    }

    @Override
    public final void markUpdated(SQLiteDatabase db, FileEntryInfo fileEntryInfo) {
        cache.remove(fileEntryInfo.path);
        pendingUpdates.add(fileEntryInfo);
        if (pendingUpdates.size() == 200) {
            updatePending(db);
        }
    }

    @Override
    public final void markStale(FileEntryInfo fileEntryInfo) {
        // A later call with the same path replaces the earlier entry; the path stays stale until a
        // mark call removes it.
        cache.put(fileEntryInfo.path, fileEntryInfo);
    }

    public final void deletePending(SQLiteDatabase db) {
        ArrayList pendingDeletes = this.pendingDeletes;
        // A closed database returns at once, leaving every pending entry queued.
        if (!db.isOpen()) {
            return;
        }
        db.beginTransaction();
        try {
            final int LIMIT_COUNT = 200;
            final int pendingSize = pendingDeletes.size();

            int i = 0;
            while (i < pendingSize) {
                // 计算当前批次的结束索引
                int end = Math.min(i + 2 * LIMIT_COUNT, pendingSize);
                // 使用 subList 获取当前批次
                List<FileEntryInfo> batch = pendingDeletes.subList(i, end);

                // 为当前批次构建 SQL 的 WHERE 子句
                StringBuilder pathClauses = new StringBuilder();
                // This builds "path = ? or path = ? ..." with one placeholder per batch entry,
                // bound in the same order below.
                for (int j = 0; j < batch.size(); j++) {
                    pathClauses.append("path = ?");
                    if (j < batch.size() - 1) {
                        pathClauses.append(" or ");
                    }
                }

                final String sql = "DELETE FROM " + getTableName() + " WHERE (" + pathClauses + ")";
                final SQLiteStatement stmt = db.compileStatement(sql);
                // The inner finally closes the statement even when execution throws.
                try {

                // 为当前批次绑定参数
                int paramIndex = 1;

                for (FileEntryInfo fileEntryInfo : batch) {
                    stmt.bindString(paramIndex++, fileEntryInfo.path);
                }

                // 执行删除操作
                stmt.executeUpdateDelete();
                stmt.clearBindings();
                } finally {
                    stmt.close();
                }

                // 更新索引，准备下一批处理
                i = end;
            }

            // This runs only if every batch succeeded. Otherwise the list stays intact, the
            // transaction rolls back, and the exception propagates because there is no catch.
            pendingDeletes.clear(); // 清空列表
            db.setTransactionSuccessful();
        } finally {
            try {
                // endTransaction commits only if setTransactionSuccessful ran; otherwise every
                // batch of this call is undone.
                db.endTransaction();
            } catch (SQLiteFullException e) {
                // do nothing
            }
        }
    }

    public final void updatePending(SQLiteDatabase db) {
        ArrayList pendingUpdates = this.pendingUpdates;
        if (!db.isOpen()) {
            return;
        }
        db.beginTransaction();
        // Holds the entry being written so a failure report can name it; it is still null if
        // compiling the statement fails.
        FileEntryInfo lastFile = null;
        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement(this.updateSql);
            Iterator iterator = pendingUpdates.iterator();
            while (iterator.hasNext()) {
                lastFile = (FileEntryInfo) iterator.next();
                stmt.clearBindings();
                bindUpdateArgs(lastFile, stmt);
                // No row count is checked, so an update for a path missing from the table passes
                // silently.
                stmt.execute();
            }
            // The list is cleared only after every row has run. On failure the report wraps the
            // cause with the failing entry's text, the transaction rolls back and the whole list
            // stays queued.
            pendingUpdates.clear(); // 清空列表
            db.setTransactionSuccessful();
        } catch (Exception e) {
            CommonUtils.reportError(new RuntimeException(lastFile == null ? "null" : lastFile.toString(), e));
        } finally {
            // The statement is closed before the transaction ends, on success and on failure.
            if (stmt != null) {
                stmt.close();
            }
            try {
                db.endTransaction();
            } catch (SQLiteFullException e) {
                // do nothing
            }
        }
    }

    public final void insertPending(SQLiteDatabase db) {

        ArrayList pendingInserts = this.pendingInserts;
        if (!db.isOpen()) {
            return;
        }

        db.beginTransaction();
        FileEntryInfo lastFile = null;
        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement(this.insertSql);
            Iterator iterator = pendingInserts.iterator();
            while (iterator.hasNext()) {
                lastFile = (FileEntryInfo) iterator.next();
                stmt.clearBindings();
                // A null entry is not bound, so the insert runs with all nine parameters cleared.
                if (lastFile != null) {
                    bindInsertArgs(lastFile, stmt);
                }
                stmt.executeInsert();
            }
            pendingInserts.clear();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            CommonUtils.reportError(new RuntimeException(lastFile == null ? "null" : lastFile.toString(), e));
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            try {
                db.endTransaction();
            } catch (SQLiteFullException e) {
                // do nothing
            }
        }
    }

    /**
     * The parameter order follows insertSql's column list, with booleans written as 1 or 0.
     */
    public static void bindInsertArgs(FileEntryInfo fileEntryInfo, SQLiteStatement stmt) {
        stmt.bindString(1, fileEntryInfo.path);
        stmt.bindString(2, fileEntryInfo.name);
        stmt.bindString(3, fileEntryInfo.extension);
        stmt.bindString(4, fileEntryInfo.mimeType);
        stmt.bindLong(5, fileEntryInfo.lastModified);
        stmt.bindLong(6, fileEntryInfo.size);
        stmt.bindLong(7, fileEntryInfo.isHide ? 1 : 0);
        stmt.bindLong(8, fileEntryInfo.inHidePath ? 1 : 0);
        stmt.bindLong(9, fileEntryInfo.inNoMediaPath ? 1 : 0);
    }

    /**
     * The same values as bindInsertArgs, each moved down one position, with path moved to position
     * 9 for the WHERE clause.
     */
    public static void bindUpdateArgs(FileEntryInfo fileEntryInfo, SQLiteStatement stmt) {
        stmt.bindString(1, fileEntryInfo.name);
        stmt.bindString(2, fileEntryInfo.extension);
        stmt.bindString(3, fileEntryInfo.mimeType);
        stmt.bindLong(4, fileEntryInfo.lastModified);
        stmt.bindLong(5, fileEntryInfo.size);
        stmt.bindLong(6, fileEntryInfo.isHide ? 1 : 0);
        stmt.bindLong(7, fileEntryInfo.inHidePath ? 1 : 0);
        stmt.bindLong(8, fileEntryInfo.inNoMediaPath ? 1 : 0);
        stmt.bindString(9, fileEntryInfo.path);
    }
}
