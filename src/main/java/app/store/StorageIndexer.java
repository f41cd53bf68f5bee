package app.store;

import android.os.Environment;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import app.events.tasks.BatchNotifyTask;
import app.events.tasks.NotifyTask;
import app.media.db.DatabaseManager;
import app.media.db.MediaTable;
import app.storage.local.LocalFileFactory;
import file.info.FileInfo;
import file.info.FileNode;

/**
 * Fills the file index the library finders read: walks primary storage on the store's worker,
 * inserts the files the tables do not hold yet, updates the changed ones and removes the rows of
 * files that are gone, then flushes every table.
 */
public final class StorageIndexer implements Runnable {
    /** The walk queued and not started yet; a refresh asked for meanwhile joins it. */
    private static Future<?> queued;

    private final File root;
    private final DatabaseManager tables = FileStore.INSTANCE.txHelper;

    public StorageIndexer(File root) {
        this.root = root;
    }

    /** Queues a walk of primary storage (unless one is waiting to start); wait on it to read a fresh index. */
    public static synchronized Future<?> refresh() {
        if (queued == null) {
            FutureTask<Void> task = new FutureTask<>(new StorageIndexer(Environment.getExternalStorageDirectory()), null);
            queued = task;
            FileStore.INSTANCE.executor.execute(task);
        }
        return queued;
    }

    @Override
    public void run() {
        synchronized (StorageIndexer.class) {
            // From now on a refresh needs a walk of its own, which sees what changes after this one.
            queued = null;
        }
        FileStore.checkWorkerThread();
        FileStore store = FileStore.INSTANCE;
        store.openSession();
        try {
            // What the index holds now, by path; the walk takes off each path it finds.
            for (MediaTable table : tables.tables) {
                store.entries.putAll(table.readAll(tables.database));
            }
            walk(root, false);
            for (FileNode gone : store.entries.values()) {
                new BatchNotifyTask(tables, gone.info, 1).run();
            }
            new NotifyTask(tables, (CompletionCallback) () -> { }, 0).run();
        } finally {
            store.entries.clear();
            tables.release();
        }
    }

    /** Files in a folder holding a .nomedia file, or under one, are marked inNoMediaPath. */
    private void walk(File dir, boolean noMedia) {
        File[] children = dir.listFiles();
        if (children == null) return;
        noMedia = noMedia || new File(dir, ".nomedia").exists();
        for (File child : children) {
            FileInfo info = new FileInfo(LocalFileFactory.INSTANCE.fromPath(child.getPath()), noMedia);
            FileNode known = FileStore.INSTANCE.entries.remove(info.path);
            if (known == null) {
                new BatchNotifyTask(tables, info, 0).run();
            } else if (known.info.lastModified != info.lastModified || known.info.inNoMediaPath != info.inNoMediaPath
                    || (!info.isDirectory && known.info.size != info.size)) { // directory rows keep no size
                new NotifyTask(tables, info, 1).run();
            }
            if (info.isDirectory) walk(child, noMedia);
        }
    }
}
