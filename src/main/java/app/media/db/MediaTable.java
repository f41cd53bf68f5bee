/*
 * Contract for one table of the file index: it creates its schema, decides which files it holds,
 * batches inserts, updates and deletes, reads all rows back and flushes pending changes.
 */
package app.media.db;

import android.database.sqlite.SQLiteDatabase;

import file.info.FileInfo;
import file.info.FileNode;

import java.util.Map;

public interface MediaTable {

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    boolean matches(FileInfo fi);

    void queueUpdate(SQLiteDatabase db, FileInfo fi);

    void queueInsert(SQLiteDatabase db, FileInfo fi);

    void queueDelete(SQLiteDatabase db, FileInfo fi);

    void cache(FileInfo fi);

    Map<String, FileNode> readAll(SQLiteDatabase db);

    void flush(SQLiteDatabase db);
}
