/*
 * Mirrors directory entries into the "directory" table. Changes wait in memory and are written in
 * batched transactions. Callers mark entries as stale, inserted, updated or deleted. Each of the
 * three pending lists is written as soon as it reaches 200 entries, and flush writes whatever is
 * left. The cache map holds stale entries keyed by path, and every mark call removes its own path,
 * so anything still cached at flush time is deleted. Deleting a directory row also deletes every
 * directory row whose path lies under it. loadAll rebuilds the stored rows as FileEntryInfo
 * objects flagged as directories.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import paths.PathUtils;
import paths.StorageRoots;

import store.StoreCategory;

import strings.StringOps;

public class DirCategory implements StoreCategory {

    /**
     * Directories waiting to be removed together with their whole subtree. markDeleted fills it,
     * and so does flush from the cache; only a successful deletePending clears it.
     */
    public final ArrayList pendingDeletes = new ArrayList<>(200);
    /**
     * Entries waiting for an UPDATE keyed by path; only a committed updatePending clears it.
     */
    public final ArrayList pendingUpdates = new ArrayList<>(200);
    /**
     * Entries waiting for INSERT OR REPLACE; cleared only when insertPending writes every row.
     */
    public final ArrayList pendingInserts = new ArrayList<>(200);
    /**
     * Stale entries keyed by path. markStale adds them, every mark call removes its path, and
     * flush turns whatever remains into deletions.
     */
    public final HashMap cache = new HashMap<>();

    @Override
    public final boolean accept(FileEntryInfo fileEntryInfo) {
        return fileEntryInfo.isDirectory;
    }

    @Override
    public final void deleteAndroidDirEntries(SQLiteDatabase db) {
        String selection = "path like ? or path = ?";
        // With P as this child of the external root, the statement removes the row at P and every
        // row under P plus a slash; a sibling whose name only starts with P's name is not matched.
        String hiddenSafeDirPath = PathUtils.child(StorageRoots.externalRoot, "A\u200bndroid");
        String[] selectionArgs = {StringOps.concat(hiddenSafeDirPath, "/%"), hiddenSafeDirPath};
        db.delete("directory", selection, selectionArgs);
    }

    @Override
    public final void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS directory" +
                " (path TEXT NOT NULL PRIMARY KEY, " +
                "name TEXT NOT NULL, " +
                "lastModified INTEGER NOT NULL, " +
                "isHide BOOL NOT NULL, " +
                "inHidePath BOOL NOT NULL, " +
                "inNoMediaPath BOOL NOT NULL) ");
    }

    @Override
    public final Map loadAll(SQLiteDatabase db) {
        // This stays the empty map only when the query itself throws; once a cursor exists, the
        // map being filled is what gets returned.
        Map<String, StoredEntry> dbEntries = Collections.EMPTY_MAP;

        Cursor cursor = null;
        try {
            cursor = db.query("directory", null, null, null, null, null, null);
            // The capacity equals the row count and the load factor is 1.0, so putting every row
            // never forces a resize.
            Map<String, StoredEntry> tempEntries = new HashMap<>(cursor.getCount(), 1.0f);
            // entries read before a failure are still returned
            dbEntries = tempEntries;

            // An empty table skips the loop and returns the empty HashMap.
            if (cursor.moveToFirst()) {
                int pathIdx = cursor.getColumnIndex("path");
                int nameIdx = cursor.getColumnIndex("name");
                int lastModifiedIdx = cursor.getColumnIndex("lastModified");
                int isHideIdx = cursor.getColumnIndex("isHide");
                int inHidePathIdx = cursor.getColumnIndex("inHidePath");
                int inNoMediaPathIdx = cursor.getColumnIndex("inNoMediaPath");

                do {
                    String path = cursor.getString(pathIdx);
                    String name = cursor.getString(nameIdx);
                    long lastModified = cursor.getLong(lastModifiedIdx);
                    // Flags are stored as integers, and only a stored 1 reads as true.
                    boolean isHide = cursor.getInt(isHideIdx) == 1;
                    boolean inHidePath = cursor.getInt(inHidePathIdx) == 1;
                    boolean inNoMediaPath = cursor.getInt(inNoMediaPathIdx) == 1;
                    // Directory rows have no extension, MIME type or size, so those come back as
                    // empty strings and 0, with the directory flag set to true.
                    FileEntryInfo fileEntryInfo = new FileEntryInfo(true, path, name, "", "", lastModified, 0, isHide, inHidePath, inNoMediaPath);
                    StoredEntry entry = new StoredEntry(fileEntryInfo);
                    tempEntries.put(path, entry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            // The cursor is closed on both success and failure; the failure itself is not
            // reported.
            IoUtils.closeQuietly(cursor);
        }
        return dbEntries;
    }

    @Override
    public final void flush(SQLiteDatabase db) {
        //已经写入数据库的需要标记为删除
        "flush: ".concat(getClass().getSimpleName());

        List<FileEntryInfo> list = new ArrayList<>(cache.values());
        // Every entry still cached went stale and was never marked again, so it is queued for
        // deletion along with its subtree.
        pendingDeletes.addAll(list);
        cache.clear();

        // Deletes run first, so a path queued for both deletion and insertion ends up present. The
        // same holds for a child whose parent was deleted, because the later INSERT OR REPLACE
        // restores it.
        if (!pendingDeletes.isEmpty()) {
            "flush: cleanPendingToDeleteFiles start ".concat(getClass().getSimpleName());
            deletePending(db);
            "flush: cleanPendingToDeleteFiles done ".concat(getClass().getSimpleName());
        }

        if (!pendingInserts.isEmpty()) {
            "flush: cleanPendingToInsertFiles start ".concat(getClass().getSimpleName());
            insertPending(db);
            "flush: cleanPendingToInsertFiles done ".concat(getClass().getSimpleName());
        }

        // Updates run last; an UPDATE for a path with no row, such as one removed by a parent's
        // deletion above, changes nothing.
        if (!pendingUpdates.isEmpty()) {
            "flush: cleanPendingToUpdateFiles start ".concat(getClass().getSimpleName());
            updatePending(db);
            "flush: cleanPendingToUpdateFiles done ".concat(getClass().getSimpleName());
        }
    }

    @Override
    public final void markInserted(SQLiteDatabase db, FileEntryInfo fileEntryInfo) {
        // Removing the path from cache keeps flush from deleting an entry that was just seen.
        cache.remove(fileEntryInfo.path);

        pendingInserts.add(fileEntryInfo);
        // A batch is written as soon as exactly 200 rows are queued; rows left behind by a failed
        // write stay queued and go out with flush.
        if (pendingInserts.size() == 200) {
            insertPending(db);
        }
    }

    @Override
    public final void markDeleted(SQLiteDatabase db, FileEntryInfo fileEntryInfo) {
        cache.remove(fileEntryInfo.path);

        pendingDeletes.add(fileEntryInfo);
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
        fileEntryInfo.toString();
        // A later call with the same path replaces the earlier object; the path stays a deletion
        // candidate until a mark call removes it.
        cache.put(fileEntryInfo.path, fileEntryInfo);
    }

    public final void deletePending(SQLiteDatabase db) {
        ArrayList pendingDeletes = this.pendingDeletes;
        //Remember that deleting a directory means deleting all files and subdirectories below it.
        db.beginTransaction();
        try {
            // Each statement covers up to 200 directories with two parameters each, so at most 400
            // values are bound per statement. For example, 450 pending rows run as statements of
            // 200, 200 and 50 entries.
            final int LIMIT_COUNT = 200;
            final int pendingSize = pendingDeletes.size();

            int i = 0;
            while (i < pendingSize) {
                // 计算当前批次的结束索引
                int end = Math.min(i + LIMIT_COUNT, pendingSize);
                // 使用 subList 获取当前批次
                List<FileEntryInfo> batch = pendingDeletes.subList(i, end);

                // 为当前批次构建 SQL 的 WHERE 子句
                final String pathClauses = buildPathClause(batch);
                // One statement removes the whole batch, its WHERE clause being an OR of the
                // per-directory subtree tests.
                final String sql = "DELETE FROM directory WHERE (" + pathClauses + ")";
                final SQLiteStatement stmt = db.compileStatement(sql);

                // 为当前批次绑定参数
                int paramIndex = 1;
                for (FileEntryInfo fileEntryInfo : batch) {
                    // The LIKE parameter comes first for each entry, in the order buildPathClause
                    // emits. The path is normalized and passed through escapeLike to pair with the
                    // backslash ESCAPE, and the "/%" suffix catches descendants: deleting /s/d
                    // removes /s/d and /s/d/x but not /s/dx.
                    stmt.bindString(paramIndex++, CommonUtils.escapeLike(PathUtils.normalize(fileEntryInfo.path)) + "/%");
                    // The equality test uses the path as given, without normalizing it.
                    stmt.bindString(paramIndex++, fileEntryInfo.path);
                }

                // 执行删除操作
                stmt.executeUpdateDelete();
                stmt.clearBindings();
                stmt.close();

                // 更新索引，准备下一批处理
                i = end;
            }

            // This runs only after every batch has succeeded. If any batch throws, execution jumps
            // to the catch, the transaction rolls back and all entries stay queued.
            pendingDeletes.clear(); // 清空列表
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The failure is reported and swallowed, so flush goes on to the inserts and updates.
            CommonUtils.reportError(e);
        } finally {
            try {
                // endTransaction commits only if setTransactionSuccessful ran; otherwise it rolls
                // back every batch from this call.
                db.endTransaction();
            } catch (SQLiteFullException e) {
                // do nothing
            }
        }
    }

    /**
     * 为给定的批次构建 SQL WHERE 子句
     */
    public static String buildPathClause(List batch) {
        StringBuilder clause = new StringBuilder();
        // A batch of two yields (path LIKE ? ESCAPE '\' OR path = ?) OR (path LIKE ? ESCAPE '\' OR
        // path = ?), with two placeholders per entry.
        for (int i = 0; i < batch.size(); i++) {
            clause.append("(path LIKE ? ESCAPE '\\' OR path = ?)");
            // No OR follows the last group. An empty batch would give an empty string, but
            // deletePending only calls this with at least one entry.
            if (i < batch.size() - 1) {
                clause.append(" OR ");
            }
        }
        return clause.toString();
    }

    public final void updatePending(SQLiteDatabase db) {
        ArrayList pendingUpdates = this.pendingUpdates;

        db.beginTransaction();
        try {
            // One statement is compiled and rebound for each entry. The whole list shares one
            // transaction, so one failing row rolls back every update in it.
            SQLiteStatement stmt = db.compileStatement("UPDATE directory" +
                    " SET name=?, lastModified=?, isHide=?, inHidePath=?, inNoMediaPath=? WHERE path=?");

            Iterator iterator = pendingUpdates.iterator();
            while (iterator.hasNext()) {
                FileEntryInfo fileEntryInfo = (FileEntryInfo) iterator.next();
                stmt.clearBindings();
                stmt.bindString(1, fileEntryInfo.name);
                stmt.bindLong(2, fileEntryInfo.lastModified);
                stmt.bindLong(3, fileEntryInfo.isHide ? 1 : 0);
                stmt.bindLong(4, fileEntryInfo.inHidePath ? 1 : 0);
                stmt.bindLong(5, fileEntryInfo.inNoMediaPath ? 1 : 0);
                // Path is both the key and the last parameter, so a path with no row updates
                // nothing and raises no error.
                stmt.bindString(6, fileEntryInfo.path);
                stmt.executeUpdateDelete();
            }
            stmt.close();

            pendingUpdates.clear(); // 清空列表
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The failure is reported, the list is kept, and the transaction ends without
            // committing.
            CommonUtils.reportError(e);
        } finally {
            try {
                db.endTransaction();
            } catch (SQLiteFullException e) {
                // do nothing
            }
        }
    }

    public final void insertPending(SQLiteDatabase db) {
        ArrayList pendingInserts = this.pendingInserts;

        db.beginTransaction();
        try {
            // INSERT OR REPLACE turns an insert for a path that already exists into a replacement
            // of that row instead of a primary-key failure.
            final String sql = "INSERT OR REPLACE INTO directory( path, name, lastModified, isHide, inHidePath, inNoMediaPath) values(?,?,?,?,?,?)";
            final SQLiteStatement stmt = db.compileStatement(sql);
            Iterator iterator = pendingInserts.iterator();
            while (iterator.hasNext()) {
                FileEntryInfo fileEntryInfo = (FileEntryInfo) iterator.next();
                stmt.clearBindings();
                bindInsertArgs(fileEntryInfo, stmt);
                stmt.executeInsert();
            }
            stmt.close();
            // The list is cleared only when every row went in. Any exception skips this, rolls the
            // batch back, goes unreported and leaves the rows queued.
            pendingInserts.clear();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // do nothing
        } finally {
            try {
                db.endTransaction();
            } catch (SQLiteFullException e) {
                // do nothing
            }
        }
    }

    /**
     * The parameter order must match the column list in insertPending's SQL: path, name,
     * lastModified, then the three flags as 1 or 0.
     */
    public static void bindInsertArgs(FileEntryInfo fileEntryInfo, SQLiteStatement stmt) {
        stmt.bindString(1, fileEntryInfo.path);
        stmt.bindString(2, fileEntryInfo.name);
        stmt.bindLong(3, fileEntryInfo.lastModified);
        stmt.bindLong(4, fileEntryInfo.isHide ? 1 : 0);
        stmt.bindLong(5, fileEntryInfo.inHidePath ? 1 : 0);
        stmt.bindLong(6, fileEntryInfo.inNoMediaPath ? 1 : 0);
    }
}
