/*
 * Keeps a SQLite copy of cloud drive listings, with one table each for Dropbox and OneDrive, and
 * one row per path and user. Each method that reads or writes the database gets it from
 * dbHelper.openDatabase and releases it with dbHelper.close in a finally block. This keeps the two
 * calls paired, so the shared connection closes only when its last user is done. Rows point to
 * their folder through parent_fid, and a folder's cached_children flag records whether its listing
 * was stored. replaceChildren fills a folder and listCachedChildren reads it back after resolving
 * the path to an id. renameCached and deleteTree rewrite or drop whole subtrees by path prefix.
 */
package jaltetia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.velvonor.file.explorer.FileApp;

import app.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudFileCache {

    /**
     * The table names are chosen by getTableName from the drive name, and both tables use the same
     * schema.
     */
    public static final String ONE_DRIVE_FS_CACHE_TABLE = "one_drive_fs_cache";
    public static final String DROPBOX_FS_CACHE_TABLE = "dropbox_fs_cache";
    /**
     * One shared helper, so that every caller counts opens and closes against the same openCount
     * and connection.
     */
    public static final CacheDbHelper dbHelper = new CacheDbHelper();

    public static class CacheDbHelper extends SQLiteOpenHelper {

        /**
         * The columns are listed in the order bindFileValues binds them, and the two statements
         * differ only in their table. Because of the table's UNIQUE ... ON CONFLICT REPLACE
         * clause, running this for an existing path and user replaces that row instead of failing.
         */
        public static final String oneDriveInsertSql = String.format(
                "INSERT INTO %1$s( "
                        + "file_id, user_id, full_path, is_dir, cached_children, child_count, "
                        + "file_name, parent_fid, length, last_modified"
                        + ") "
                        + "VALUES(?,?,?,?,?,?,?,?,?,?)",
                ONE_DRIVE_FS_CACHE_TABLE);
        public static final String dropboxInsertSql = String.format(
                "INSERT INTO %1$s( "
                        + "file_id, user_id, full_path, is_dir, cached_children, child_count, "
                        + "file_name, parent_fid, length, last_modified"
                        + ") "
                        + "VALUES(?,?,?,?,?,?,?,?,?,?)",
                DROPBOX_FS_CACHE_TABLE);
        /**
         * Counts openDatabase calls that have not yet been matched by close. It is only changed
         * inside the helper's monitor.
         */
        public int openCount = 0;
        public SQLiteDatabase database = null;

        public CacheDbHelper() {
            // Version 2: raising this number makes onUpgrade run, which drops every cached row.
            super(FileApp.instance, "cloud_file_system_cache.db", null, 2);
        }

        /**
         * Fills the ten placeholders of getInsertSql's statement, and the caller must have cleared
         * earlier bindings. A null cachedChildren is stored as 0, the same as false. For example,
         * a child that replaceChildren has not seen before gets 0.
         */
        public void bindFileValues(CloudFileObject file, SQLiteStatement st, String parentFid, String uid,
                Boolean cachedChildren) {
            // Binds in the column order of the insert statement.
            int i = 1;
            st.bindString(i++, file.fileId);
            st.bindString(i++, uid);
            // The path is normalized the same way every lookup normalizes it, so that full_path
            // comparisons match.
            st.bindString(i++, FileUtils.withLeadingSlash(file.fullPath));
            st.bindLong(i++, file.isDir ? 1 : 0);
            st.bindLong(i++,
                    cachedChildren != null && cachedChildren ? 1 : 0);
            // getChildCount gives 0 for files, whatever count they were built with.
            st.bindLong(i++, file.getChildCount());
            st.bindString(i++, file.name);
            st.bindString(i++, parentFid);
            st.bindLong(i++, file.size);
            st.bindLong(i++, file.lastModified);
        }

        /**
         * Each call must be followed by exactly one close. A connection that has been closed or
         * never opened is opened again here.
         */
        public SQLiteDatabase openDatabase() {
            synchronized (this) {
                openCount++;
                if (database == null || !database.isOpen()) {
                    // Open new database
                    database = super.getWritableDatabase();
                }
                return database;
            }
        }

        @Override
        public void close() {
            synchronized (this) {
                // The connection is released only when the last open is released. With two
                // overlapping users, the first close just takes the count from 2 to 1.
                openCount--;
                if (openCount == 0) {
                    if (database != null && database.isOpen()) {
                        database.close();
                    }
                    database = null;
                }
            }
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            // Direct access is rejected so that every use goes through the counted openDatabase.
            throw new IllegalStateException("use open() instead");
        }

        @Override
        public SQLiteDatabase getWritableDatabase() {
            throw new IllegalStateException("use open() instead");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Rows are unique per (full_path, user_id), and a conflicting insert replaces the
            // whole old row. insertFile and replaceChildren rely on this to refresh entries.
            // file_id carries no such constraint.
            db.execSQL("CREATE TABLE " + ONE_DRIVE_FS_CACHE_TABLE + " ("
                    + "full_path TEXT NOT NULL,"
                    + "file_id TEXT NOT NULL,"
                    + "user_id TEXT NOT NULL,"
                    + "is_dir BOOL NOT NULL,"
                    + "cached_children BOOL NOT NULL,"
                    + "child_count INT NOT NULL,"
                    + "file_name TEXT NOT NULL,"
                    + "parent_fid TEXT NOT NULL,"
                    + "length INT NOT NULL,"
                    + "last_modified INT NOT NULL,"
                    + "UNIQUE (full_path, user_id) ON CONFLICT REPLACE"
                    + " )");

            db.execSQL("CREATE TABLE " + DROPBOX_FS_CACHE_TABLE + " ("
                    + "full_path TEXT NOT NULL,"
                    + "file_id TEXT NOT NULL,"
                    + "user_id TEXT NOT NULL,"
                    + "is_dir BOOL NOT NULL,"
                    + "cached_children BOOL NOT NULL,"
                    + "child_count INT NOT NULL,"
                    + "file_name TEXT NOT NULL,"
                    + "parent_fid TEXT NOT NULL,"
                    + "length INT NOT NULL,"
                    + "last_modified INT NOT NULL,"
                    + "UNIQUE (full_path, user_id) ON CONFLICT REPLACE"
                    + " )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Cached data is thrown away instead of migrated, and both tables are then rebuilt
            // empty.
            db.execSQL("DROP TABLE IF EXISTS " + ONE_DRIVE_FS_CACHE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DROPBOX_FS_CACHE_TABLE);
            onCreate(db);
        }
    }

    /**
     * Writes one row with cached_children set to false, so a new folder counts as not yet listed.
     * An existing row at the same path for the same user is replaced.
     */
    public static void insertFile(String fsName, String udi, String pfid, CloudFileObject file) {
        final SQLiteDatabase db = dbHelper.openDatabase();
        try {
            db.insert(getTableName(fsName), null, toContentValues(
                    udi, pfid, file, false));
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Columns are looked up by name, so the cursor must contain all ten, as queries with a null
     * projection do. Any stored flag other than 1 reads as false.
     */
    public static CachedFileInfo fromCursor(Cursor c) {
        CachedFileInfo result = new CachedFileInfo();
        result.fid = c.getString(c.getColumnIndex("file_id"));
        result.uid = c.getString(c.getColumnIndex("user_id"));
        result.fullPath = c.getString(c.getColumnIndex("full_path"));
        result.isDir = c.getInt(c.getColumnIndex("is_dir")) == 1;
        result.cachedChildren = c.getInt(c.getColumnIndex("cached_children")) == 1;
        result.name = c.getString(c.getColumnIndex("file_name"));
        result.childCount = c.getInt(c.getColumnIndex("child_count"));
        result.parentFid = c.getString(c.getColumnIndex("parent_fid"));
        result.length = c.getLong(c.getColumnIndex("length"));
        result.lastModified = c.getLong(c.getColumnIndex("last_modified"));
        return result;
    }

    /**
     * Finds the path of the entry with id pfid, then deletes that user's row at that path and
     * every row under it. Does nothing when the id isn't cached.
     */
    public static void deleteTree(String fsName, String udi, String pfid) {
        final SQLiteDatabase db = dbHelper.openDatabase();
        try {
            // find full path
            try (Cursor c = db.query(getTableName(fsName),
                    new String[]{"full_path"},
                    "user_id = ? AND file_id = ?",
                    new String[]{udi, pfid},
                    null, null, null)) {
                // Only the first row with that id is used.
                if (c.moveToFirst()) {
                    String path = c.getString(0);
                    // For example, path "/a_b" gives the pattern "/a\_b/%". It matches "/a_b/x"
                    // but neither "/aXb/x" nor "/a_bc", so sibling folders that share a prefix are
                    // kept.
                    String pattern = subtreePattern(path);
                    db.delete(getTableName(fsName),
                            "user_id = ? AND (full_path = ? OR full_path LIKE ? ESCAPE '\\')",
                            new String[]{udi, path, pattern});
                }
            }
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Turns a folder path into a LIKE pattern for everything below it, to be used with ESCAPE '\'.
     */
    private static String subtreePattern(String path) {
        // Backslashes are escaped first, so the backslashes added before % and _ are not doubled.
        String escaped = path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        // A path that already ends in "/" gets only "%". The root "/" therefore gives "/%", which
        // matches every other path of that user.
        return escaped.endsWith("/") ? escaped + "%" : escaped + "/%";
    }

    public static String getTableName(String fsName) {
        // A null name throws NullPointerException, and the match is exact and case-sensitive.
        switch (Objects.requireNonNull(fsName)) {
            case "Dropbox":
                return DROPBOX_FS_CACHE_TABLE;
            case "OneDrive":
                return ONE_DRIVE_FS_CACHE_TABLE;
            default:
                throw new IllegalArgumentException("unknown fs: " + fsName);
        }
    }

    @Nullable
    public static String getFileIdByPath(String fsName, String udi, String fullPath) {
        // The path is normalized so it compares equal to the stored full_path.
        fullPath = FileUtils.withLeadingSlash(fullPath);
        final SQLiteDatabase db = dbHelper.openDatabase();
        try {
            try (Cursor c = db.query(getTableName(fsName),
                    new String[]{"file_id"},
                    "full_path = ? AND user_id = ?",
                    new String[]{fullPath, udi},
                    null, null, null)) {
                // Path and user together are unique, so at most one row can match.
                if (c.moveToFirst()) {
                    return c.getString(0);
                } else {
                    return null;
                }
            }
        } finally {
            dbHelper.close();
        }
    }

    @Nullable
    public static CachedFileInfo getCachedFileByPath(String fsName, String udi, String fullPath) {
        fullPath = FileUtils.withLeadingSlash(fullPath);
        final SQLiteDatabase db = dbHelper.openDatabase();
        try {
            // A null projection returns every column, which fromCursor needs.
            try (Cursor c = db.query(getTableName(fsName),
                    null,
                    "user_id = ? AND full_path = ?",
                    new String[]{udi, fullPath},
                    null, null, null)) {
                if (c.moveToFirst()) {
                    return fromCursor(c);
                } else {
                    return null;
                }
            }
        } finally {
            dbHelper.close();
        }
    }

    public static String getInsertSql(String fsName) {
        // Uses the same drive names as getTableName.
        switch (fsName) {
            case "OneDrive":
                return CacheDbHelper.oneDriveInsertSql;
            case "Dropbox":
                return CacheDbHelper.dropboxInsertSql;
            default:
                throw new IllegalArgumentException("unknown fs: " + fsName);
        }
    }

    /**
     * Builds the values for insertFile and updateFile. When isCachedChildren is null, the column
     * is left out, so an update keeps the stored flag. An insert needs a non-null value because
     * the column is NOT NULL.
     */
    public static ContentValues toContentValues(String udi, String pfid, CloudFileObject file,
            Boolean isCachedChildren) {
        final ContentValues v = new ContentValues();
        v.put("file_id", file.fileId);
        v.put("user_id", udi);
        v.put("full_path", FileUtils.withLeadingSlash(file.fullPath));
        v.put("is_dir", file.isDir ? 1 : 0);
        v.put("child_count", file.getChildCount());
        v.put("file_name", file.name);
        v.put("parent_fid", pfid);
        v.put("length", file.size);
        v.put("last_modified", file.lastModified);
        if (isCachedChildren != null) {
            v.put("cached_children", isCachedChildren);
        }
        return v;
    }

    @Nullable
    public static List<CachedFileInfo> listCachedChildren(String fsName, String uid,
            String fullPath) {
        fullPath = FileUtils.withLeadingSlash(fullPath);

        // A null result means the folder itself is not cached. A list, possibly empty, comes from
        // querying rows whose parent_fid is the folder's id.
        final String fid = getFileIdByPath(fsName, uid, fullPath);
        if (TextUtils.isEmpty(fid)) {
            return null;
        }

        final SQLiteDatabase db = dbHelper.openDatabase();
        try {
            try (Cursor c = db.query(getTableName(fsName),
                    null,
                    "parent_fid = ? AND user_id = ?",
                    new String[]{fid, uid},
                    null, null, null)) {
                ArrayList<CachedFileInfo> result = new ArrayList<>();
                // A new cursor sits before its first row, so moveToNext also reads the first one.
                while (c.moveToNext()) {
                    CachedFileInfo f = fromCursor(c);
                    result.add(f);
                }
                return result;
            }
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Updates the cache after a rename or move so that it matches the new location without listing
     * again. Nothing is done when the user id or either path is empty.
     */
    public static void renameCached(String fsName, final String udi, final String oldFullPath,
            final String newFullPath, @Nullable final String newFileId, final boolean isDir) {

        // validate input parameters.
        if (TextUtils.isEmpty(udi)) {
            return;
        }
        if (TextUtils.isEmpty(oldFullPath)) {
            return;
        }
        if (TextUtils.isEmpty(udi)) {
            return;
        }
        if (TextUtils.isEmpty(newFullPath)) {
            return;
        }
        // fullPath is the destination folder, for example "/docs" for a newFullPath of
        // "/docs/a.txt". It must be cached, or requireNonNull on the next line throws.
        final String fullPath = Objects.requireNonNull(FileUtils.withLeadingSlash(
                FileUtils.getParentPath(newFullPath)));

        final CachedFileInfo container = Objects.requireNonNull(
                getCachedFileByPath(fsName, udi, fullPath));
        final JalteTiaUser user = JalteTiaRegistry.getFileSystem(fsName).parseUser(udi);
        final String oldParentPath = FileUtils.withLeadingSlash(FileUtils.getParentPath(
                FileUtils.withLeadingSlash(oldFullPath)));
        // True for a rename in place, such as "/docs/a.txt" to "/docs/b.txt". The child counts
        // then stay the same.
        final boolean sameFolder = TextUtils.equals(fullPath, oldParentPath);

        if (!isDir) {
            // rename a file.
            if (!TextUtils.isEmpty(newFileId)) {
                // we've got the new fid for new file object.
                // simply update the old one with the new newFileId and
                // newFullPath
                final CachedFileInfo file = getCachedFileByPath(fsName, udi, oldFullPath);
                if (file != null) {
                    // Removes the row at the old path, found by its id, so the entry does not
                    // appear twice.
                    deleteTree(fsName, udi, file.fid);
                    file.fid = newFileId;
                    file.fullPath = newFullPath;
                    // The parent id is looked up by the destination path, and it is null if that
                    // folder has no cached row.
                    file.parentFid = getFileIdByPath(fsName, udi,
                            FileUtils.getParentPath(newFullPath));
                    file.name = FileUtils.getFileName(newFullPath);
                    file.uid = udi;
                    file.cachedChildren = false;

                    // insert the renamed file, then update its destination container
                    insertFile(fsName, udi, file.parentFid, file.toFileObject(user));
                    // The destination gains one child and the old folder loses one, unless the
                    // file stays in the same folder. updateFile skips silently when the
                    // container has no parent id.
                    if (!sameFolder) {
                        container.childCount++;
                        updateFile(fsName, udi, container.parentFid, container.toFileObject(user), null);
                        final CachedFileInfo oldContainer = getCachedFileByPath(fsName, udi,
                                oldParentPath);
                        if (oldContainer != null) {
                            oldContainer.childCount--;
                            updateFile(fsName, udi, oldContainer.parentFid,
                                    oldContainer.toFileObject(user), null);
                        }
                    }
                }
            } else {
                // without the new file id the renamed file can't be cached,
                // so the container's children are marked as not cached.
                container.cachedChildren = false;
                if (!sameFolder) {
                    container.childCount++;
                }
                // Passing false stores cached_children = 0 on the destination folder's row.
                updateFile(fsName, udi, container.parentFid, container.toFileObject(user), false);
            }

        } else {
            // rename a directory
            if (TextUtils.isEmpty(newFileId)) {
                // A folder row cannot be rewritten without the id the drive gave the renamed
                // folder.
                throw new IllegalArgumentException("newFid is null");
            }

            final SQLiteDatabase db = dbHelper.openDatabase();
            try {
                // The query selects the folder's own row and every row under it, using the same
                // prefix pattern as deleteTree.
                String path = subtreePattern(oldFullPath);
                try (Cursor c = db.query(getTableName(fsName),
                        new String[]{
                                "full_path",
                                "file_id",
                        },
                        "user_id = ? AND (full_path = ? OR full_path LIKE ? ESCAPE '\\') ",
                        new String[]{udi, oldFullPath, path},
                        null, null, null)) {
                    // args[1] is filled with each row's old id before the update below.
                    String[] args = {udi, null};
                    ContentValues v = new ContentValues();
                    while (c.moveToNext()) {
                        // For example, with oldFullPath "/a" and newFullPath "/b/a", the row
                        // "/a/x" becomes "/b/a/x". Every matched row begins with oldFullPath, so
                        // the first occurrence is the prefix.
                        String curFullPath = c.getString(0);
                        v.clear();
                        // paths are replaced literally, not as regular expressions
                        String changedPath = curFullPath.replaceFirst(Pattern.quote(oldFullPath),
                                Matcher.quoteReplacement(newFullPath));
                        v.put("full_path", changedPath);
                        v.put("file_name", Objects.requireNonNull(FileUtils.getFileName(changedPath)));
                        v.put("user_id", udi);
                        // Only the renamed folder's own row gets the new id and the destination
                        // container as parent; its children are pointed at the new id.
                        if (TextUtils.equals(oldFullPath, curFullPath)) {
                            v.put("parent_fid", container.fid);
                            v.put("file_id", newFileId);
                            // Direct children are matched by the folder's old id, read from the
                            // cursor, and moved to the new id. Deeper rows keep their parent ids,
                            // because those folders keep theirs.
                            ContentValues pv = new ContentValues();
                            pv.put("parent_fid", newFileId);
                            db.update(getTableName(fsName), pv,
                                    "user_id = ? AND parent_fid = ?",
                                    new String[]{udi, c.getString(1)});
                        }

                        // Each row is found by its old id, because v may set a new file_id for the
                        // folder's own row.
                        args[1] = c.getString(1);

                        db.update(getTableName(fsName),
                                v,
                                "user_id = ? AND file_id = ? ",
                                args);
                    }
                }
            } finally {
                dbHelper.close();
            }

            // The destination folder's count goes up by one, and the old parent's count goes down
            // by one below. The old parent must be cached, or requireNonNull throws.
            container.childCount++;
            updateFile(fsName, udi, container.parentFid, container.toFileObject(user), null);

            CachedFileInfo oldContainer = Objects.requireNonNull(getCachedFileByPath(fsName,
                    udi,
                    FileUtils.withLeadingSlash(FileUtils.getParentPath(
                            FileUtils.withLeadingSlash(oldFullPath)))));
            final JalteTiaUser oldUser = JalteTiaRegistry.getFileSystem(fsName).parseUser(udi);
            oldContainer.childCount--;
            updateFile(fsName, udi, oldContainer.parentFid, oldContainer.toFileObject(oldUser),
                    null);
        }
    }

    /**
     * Makes the cached children of folder fid match a fresh listing. Stale rows and their subtrees
     * are dropped, and the rest are inserted or replaced. Finally the folder is marked as listed.
     */
    public static void replaceChildren(String fsName, String udi, String fid,
            List<CloudFileObject> children) {

        // Paths are normalized the same way the stored full_path values are, so the comparison
        // below matches.
        final HashSet<String> childPaths = new HashSet<>();
        for (CloudFileObject cfo : children) {
            childPaths.add(FileUtils.withLeadingSlash(cfo.fullPath));
        }

        final SQLiteDatabase db = dbHelper.openDatabase();
        try {
            String[] args = {fid};
            try (Cursor c = db.query(getTableName(fsName),
                    new String[]{
                            "full_path",
                            "cached_children",
                    },
                    "parent_fid = ? ", args,
                    null, null, null)) {
                HashMap<String, Boolean> cache = new HashMap<>();
                while (c.moveToNext()) {
                    String path = c.getString(0);
                    // A cached child that is missing from the new listing is deleted together with
                    // everything under it.
                    if (!childPaths.contains(path)) {
                        // no longer a child: drop it and its subtree
                        String fullPath = subtreePattern(path);
                        db.delete(getTableName(fsName),
                                "user_id = ? AND (full_path = ? OR full_path LIKE ? ESCAPE '\\')",
                                new String[]{udi, path, fullPath});
                    } else {
                        // Keeps each surviving child's cached_children flag, so listing a parent
                        // again does not forget that a subfolder was already listed.
                        cache.put(path, c.getInt(1) == 1);
                    }
                }

                // The inserts share one compiled statement inside one transaction. Nothing is
                // committed unless setTransactionSuccessful is reached.
                db.beginTransaction();
                try (SQLiteStatement st = db.compileStatement(getInsertSql(fsName))) {
                    for (CloudFileObject file : children) {
                        st.clearBindings();
                        dbHelper.bindFileValues(file, st, fid, udi,
                                cache.get(FileUtils.withLeadingSlash(file.fullPath)));
                        st.executeInsert();
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // update cached_children flag.
                ContentValues v = new ContentValues();
                // The folder's own row is found by user and id. If it is not cached, no row
                // changes.
                v.put("cached_children", 1);
                db.update(getTableName(fsName), v,
                        "user_id = ? AND file_id = ? ",
                        new String[]{udi, fid});
            }
        } catch (Exception ignored) {

        } finally {
            dbHelper.close();
        }
    }

    /**
     * Rewrites every column of the row with the file's id for that user, including full_path and
     * parent_fid. It does nothing when the user id or pfid is empty or the file is null, so a
     * folder whose parent id is empty is never updated.
     */
    public static void updateFile(String fsName, String udi, String pfid, CloudFileObject file,
            Boolean isCachedChildren) {
        if (TextUtils.isEmpty(udi) || TextUtils.isEmpty(pfid) || file == null) {
            return;
        }
        final SQLiteDatabase db = dbHelper.openDatabase();
        try {
            db.update(getTableName(fsName), toContentValues(udi, pfid, file, isCachedChildren),
                    "user_id = ? AND file_id = ?",
                    new String[]{udi, file.fileId});
        } finally {
            dbHelper.close();
        }
    }

}
