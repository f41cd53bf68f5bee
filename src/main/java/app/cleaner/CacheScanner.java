/*
 * Measures per-app cache folders under the storage root's Android/data directory by fanning the
 * listing out to four CacheScanTask workers and blocking until the shared latch reaches zero. A
 * start callback is posted first, and the finish callback is posted on every return path,
 * including the missing-directory and interrupt cases.
 */
package app.cleaner;

import android.content.pm.PackageManager;

import com.velvonor.file.explorer.FileApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import app.concurrent.BackgroundExecutor;
import app.explorer.item.FileItem;
import app.info.AppInfoUtils;
import app.storage.StorageFile;
import app.storage.local.LocalFileFactory;
import app.util.AppPaths;

public class CacheScanner extends AbstractCacheScanner {

    @Override
    public List<FileItem> scan() {
        if (listener != null) {
            Runnable dispatchRunnable = () -> listener.onStart();
            BackgroundExecutor.handler.postDelayed(dispatchRunnable, 0L);
        }
        String dirPath = AppInfoUtils.appendTwoAndGet(new StringBuilder(), AppPaths.STORAGE_ROOT, "/Android/data");
        StorageFile appCacheDir = LocalFileFactory.INSTANCE.fromPath(dirPath);
        if (!appCacheDir.exists()) {
            notifyListener();
            return Collections.emptyList();
        }
        PackageManager packageManager = FileApp.instance.getPackageManager();
        List<StorageFile> packages = appCacheDir.listFiles();
        List<FileItem> results = new ArrayList<>();
        // A null or empty listing skips the workers and returns the empty results list.
        if (packages != null && packages.size() > 0) {
            int size = packages.size();
            CountDownLatch latch = new CountDownLatch(size);
            // The counter starts at the last index because workers use the value before each
            // decrement as the entry to read.
            AtomicInteger remaining = new AtomicInteger(size - 1);
            // Four workers share the counter, so entries go to whichever worker claims next rather
            // than to fixed ranges.
            for (int i = 0; i < 4; i++) {
                Runnable task = new CacheScanTask(this, remaining, packages, packageManager, results, latch);
                Executor executor = BackgroundExecutor.executor;
                try {
                    executor.execute(task);
                } catch (RejectedExecutionException ignored) {
                }
            }
            try {
                // Blocks until every entry is counted down. An interrupt keeps the thread's
                // interrupt status and returns an empty list.
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                notifyListener();
                return Collections.emptyList();
            }
        }
        notifyListener();
        return results;
    }
}
