/*
 * Runs one of two jobs on a database manager's media tables, chosen by mode. Mode 0 treats the
 * payload as a CompletionCallback, flushes every table, then calls it. Any other mode treats the
 * payload as a FileInfo and queues an update in each table that matches it.
 */
package app.events.tasks;

import app.media.db.DatabaseManager;
import app.media.db.MediaTable;
import app.store.CompletionCallback;
import app.store.FileStore;
import file.info.FileInfo;

public class NotifyTask extends IdleTask {
    public final Object payload;
    public final DatabaseManager dispatcher;
    public final int mode;

    /**
     * The payload's type must suit the mode, or the cast in run throws ClassCastException.
     */
    public NotifyTask(DatabaseManager dispatcher, Object payload, int mode) {
        this.mode = mode;
        this.dispatcher = dispatcher;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                FileStore.checkWorkerThread();
                CompletionCallback callback = (CompletionCallback) payload;
                FileStore.checkWorkerThread();
                for (MediaTable table : dispatcher.tables) {
                    table.flush(dispatcher.database);
                }
                // The callback fires only after every table has been flushed.
                callback.onComplete();
                break;
            }

            default: {
                FileStore.checkWorkerThread();
                FileInfo info = (FileInfo) payload;
                FileStore.checkWorkerThread();
                for (MediaTable table : dispatcher.tables) {
                    if (table.matches(info)) {
                        table.queueUpdate(dispatcher.database, info);
                    }
                }
                break;
            }

        }

    }
}
