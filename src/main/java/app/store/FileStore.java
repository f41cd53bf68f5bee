/*
 * Runs SQLite queries against "FileStore.db" through a singleton, acquiring a DatabaseManager
 * session before each query and releasing it afterwards while rows are handed one at a time to a
 * RowReader. The executor has at most one thread, named by StoreThreadFactory. Tasks queued by
 * resetStore therefore run in order on that worker, and checkWorkerThread can require that thread
 * by comparing names. Table creation and upgrades are handed to each MediaTable listed in the
 * helper's migrations.
 */
package app.store;

import app.media.db.DatabaseManager;
import app.media.db.MediaTable;
import app.events.tasks.NotifyTask;
import file.info.FileNode;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvonor.file.explorer.FileApp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Access to the file store database, worked on by a single worker thread.
 */
public class FileStore {
    public static final FileStore INSTANCE = new FileStore();

    /**
     * Initial capacity 400; resetStore empties it on the calling thread before queuing its task.
     */
    public final Map<String, FileNode> entries = new HashMap<String, FileNode>(400);
    public final DatabaseManager txHelper = new DatabaseManager();
    public final StoreDbHelper helper = new StoreDbHelper();
    /**
     * Core size 0 with maximum 1 and an unbounded queue: tasks wait their turn on one thread,
     * which ends after a minute idle and is recreated for the next task.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue(), StoreThreadFactory.INSTANCE);
    public static final String THREAD_NAME = "bdFileStoreWorker";
    public static void checkWorkerThread() {
        // Only the thread name is compared; a mismatch throws IllegalThreadStateException.
        boolean onWorkerThread = Thread.currentThread().getName().equals(THREAD_NAME);
        if(!onWorkerThread) {
            String message = "Not allowed to be called from a thread other than the " + THREAD_NAME;
            IllegalThreadStateException e = new IllegalThreadStateException(message);
            throw e;
        }
    }

    public final void resetStore(final CompletionCallback callback) {
        entries.clear();
        // The wrapper releases txHelper first, so the caller's callback only runs once the session
        // is given back.
        Runnable notifyTask = new NotifyTask(txHelper, new CompletionCallback() {
            @Override
            public void onComplete() {
                txHelper.release();
                callback.onComplete();
            }
        }, 0);
        executor.execute(notifyTask);
    }

    public final void openSession() {
        // Unlike queryCursor, no release follows this acquire here.
        txHelper.acquire(helper);
    }

    public final void query(int type, String[] columns, String where, String[] param, RowReader reader) {
        // Plain query: not distinct, no ordering and no limit.
        queryCursor(false, type, columns, where, param, reader);
    }

    public final void queryCursor(boolean distinct, int type, String[] columns, String where, String[] param, RowReader reader) {
        queryCursor(distinct, type, columns, where, param, null, null, reader);
    }

    /** orderBy and limit as SQLiteDatabase.query takes them; null for none. */
    public final void queryCursor(boolean distinct, int type, String[] columns, String where, String[] param,
                                  String orderBy, String limit, RowReader reader) {
        Cursor cursor = null;
        // Acquired before the try, so an exception from acquire itself reaches the caller without
        // a release.
        txHelper.acquire(helper);
        SQLiteDatabase db = txHelper.database;
        try {
            String table = DatabaseManager.typeName(type);
            // type picks the table name; distinct turns on SELECT DISTINCT; no grouping.
            cursor = db.query(distinct, table, columns, where, param, null, null, orderBy, limit);
            // An empty result makes moveToFirst return false, and reader is never called.
            if(cursor.moveToFirst()) {
                do {
                    reader.readRow(cursor);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            // Ordinary exceptions close the cursor, release the session and are passed on to the
            // caller.
            if(cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
            txHelper.release();
            // RuntimeExceptions are rethrown unchanged; checked exceptions are wrapped in a
            // RuntimeException.
            if(e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        }
        catch (Throwable e) {
            // On errors only the cursor is closed before rethrowing
            if(cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
            throw e;
        }
        // Normal exit follows the same order as the exception path: quiet cursor close, then
        // session release.
        if(cursor != null) {
            try {
                cursor.close();
            } catch (Throwable e) {  // ignored
            }
        }
        txHelper.release();
    }

    public static final class StoreDbHelper extends SQLiteOpenHelper {
        public final DatabaseManager migrations = new DatabaseManager();

        public StoreDbHelper() {
            // Version 1 with the default cursor factory; a higher number would make
            // SQLiteOpenHelper call onUpgrade on the next open.
            super(FileApp.instance, "FileStore.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each table creates its own schema, in the order the list holds them.
            for(MediaTable model : migrations.tables) {
                model.onCreate(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for(MediaTable model : migrations.tables) {
                model.onUpgrade(db, oldVersion, newVersion);
            }
        }
    }
}
