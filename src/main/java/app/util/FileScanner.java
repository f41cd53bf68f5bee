/*
 * Walks a directory tree with an eight-thread pool and collects every entry the filter accepts
 * into results. Each ScanTask handles one File, fans out large directories as new pool tasks and
 * scans small ones inline, then tests the file itself. execute and additions to results
 * synchronize on the FileScanner, so they share one lock.
 */
package app.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileScanner {
    /**
     * Core and maximum size are both 8 and the deque is unbounded, so execute queues work rather
     * than rejecting it until the pool is shut down.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 8, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingDeque<>());
    public final List<File> results = new ArrayList<>();
    public FilenameFilter filter;

    public final synchronized void execute(Runnable r) {
        // After shutdown, new tasks are silently dropped.
        if (executor.isShutdown()) return;
        executor.execute(r);
    }

    public class ScanTask implements Runnable {
        public File file;
        public File rootDir;

        public ScanTask(File file, File rootDir) {
            this.file = file;
            this.rootDir = rootDir;
        }

        @Override
        public void run() {
            if (file == null) return;
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    // Four or more children go to the pool, one task each; three or fewer are
                    // scanned recursively on the current thread, keeping small directories from
                    // flooding the queue.
                    if (files.length > 3) {
                        for (File f : files) execute(new ScanTask(f, file));
                    } else {
                        for (File f : files) new ScanTask(f, rootDir).run();
                    }
                }
            }
            // Directories are tested as well as files; with a null filter nothing is collected.
            if (filter != null && filter.accept(file.getParentFile(), file.getName())) {
                synchronized (FileScanner.this) {
                    results.add(file);
                }
            }
        }
    }

}
