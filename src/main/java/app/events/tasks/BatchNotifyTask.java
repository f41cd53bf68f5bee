/*
 * Queues inserts or deletes of file records into every media table of a database manager when the
 * task runs. Mode 0 holds a list of files and inserts each one into the tables that match it. Any
 * other mode holds one file and queues its delete in the matching tables. The constructors set
 * mode and payload together, and run casts the payload by mode, so the two must stay in step.
 */
package app.events.tasks;

import app.media.db.DatabaseManager;
import app.media.db.MediaTable;
import app.store.FileStore;
import file.info.FileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BatchNotifyTask extends IdleTask {

    public final Object payload;
    public final DatabaseManager dispatcher;
    public int mode;

    public BatchNotifyTask(DatabaseManager dispatcher, List<? extends FileInfo> files) {
        this.mode = 0;
        // The caller's list is copied into a new ArrayList, which run later reads back through a
        // cast to List.
        payload = new ArrayList<FileInfo>();
        ((List<FileInfo>) payload).addAll(files);
        this.dispatcher = dispatcher;
    }

    public BatchNotifyTask(DatabaseManager dispatcher, FileInfo fileInfo, int mode) {
        switch (mode) {
            case 1:
                this.mode = 1;
                this.dispatcher = dispatcher;
                payload = fileInfo;
                return;

            // The single file is wrapped in a list so that run's mode-0 branch can cast the
            // payload to List.
            default:
                // any other mode is handled as a batch of one file
                this.mode = 0;
                this.dispatcher = dispatcher;
                payload = new ArrayList<>(Collections.singletonList(fileInfo));
                return;
        }
    }

    @Override
    public void run() {

        switch (mode) {
            case 0:
                FileStore.checkWorkerThread();
                for (FileInfo info : (List<FileInfo>) payload) {
                    FileStore.checkWorkerThread();
                    for (MediaTable table : dispatcher.tables) {
                        // A forced file skips the matches check, so it is inserted into every
                        // table.
                        if (info.force) {
                            table.queueInsert(dispatcher.database, info);
                            continue;
                        }
                        if (table.matches(info)) {
                            table.queueInsert(dispatcher.database, info);
                        }
                    }
                }
                break;

            default: {
                FileStore.checkWorkerThread();
                FileInfo info = (FileInfo) payload;
                FileStore.checkWorkerThread();
                for (MediaTable table : dispatcher.tables) {
                    if (table.matches(info)) {
                        table.queueDelete(dispatcher.database, info);
                    }
                }
                break;
            }
        }

    }
}
