/*
 * Worker that several threads run at once over the same directory listing, each claiming entries
 * through a shared countdown index until none remain. For each installed app folder it measures
 * the cache subfolder, adds a nonzero size to the scanner's total, posts a progress callback and
 * appends an AppCacheItem. Both branches count the latch down once per claimed entry, which is
 * what lets the waiting scan return.
 */
package app.cleaner;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velvonor.file.explorer.FileApp;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import app.concurrent.BackgroundExecutor;
import app.explorer.item.AppCacheItem;
import app.files.FileUtils;
import app.storage.StorageFile;
import app.storage.local.LocalFileFactory;

public final class CacheScanTask implements Runnable {
    public final CountDownLatch latch;
    public final AtomicInteger remaining;
    public final List packages;
    public final PackageManager packageManager;
    public final List results;
    public final CacheScanner scanner;

    public CacheScanTask(CacheScanner scanner, AtomicInteger remaining, List packages, PackageManager packageManager, List results, CountDownLatch latch) {
        this.scanner = scanner;
        this.remaining = remaining;
        this.packages = packages;
        this.packageManager = packageManager;
        this.results = results;
        this.latch = latch;
    }

    @Override
    public final void run() {
        AbstractCacheScanner scanner = this.scanner;
        AtomicInteger remaining = this.remaining;
        List packages = this.packages;
        PackageManager packageManager = this.packageManager;
        List results = this.results;
        CountDownLatch latch = this.latch;
        Objects.requireNonNull(scanner);
        while (true) {
            // getAndAdd returns the value before decrementing, so with 3 entries the counter
            // starts at 2 and hands out 2, 1, 0, then -1 ends this worker; no index is handed to
            // two threads.
            int andAdd = remaining.getAndAdd(-1);
            if (andAdd < 0) {
                return;
            }
            StorageFile file = (StorageFile) packages.get(andAdd);
            String name = file.getName();
            // Skips files, empty or dot-prefixed names and the app's own package folder; skipped
            // entries still count down in the else branch.
            if (file.isDirectory() && !TextUtils.isEmpty(name) && !name.startsWith(".") && !name.equals(FileApp.instance.getPackageName())) {
                try {
                    // Throws for a folder name that is not an installed package; the catch absorbs
                    // it and finally still counts down.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(name, 0);
                    StorageFile cacheDir = LocalFileFactory.INSTANCE.fromPath(file.getPath() + File.separator + "cache");
                    long size = FileUtils.sizeOf(cacheDir);
                    if (size > 0L) {
                        final long total;
                        // The total is read inside the lock so the progress value includes this
                        // thread's addition and matches the sum at that moment.
                        synchronized (scanner) {
                            scanner.totalSize += size;
                            total = scanner.totalSize;
                        }
                        if (scanner.listener != null) {
                            Runnable dispatchRunnable = () -> scanner.listener.onProgress(total, null);
                            BackgroundExecutor.handler.postDelayed(dispatchRunnable, 0L);
                        }
                        // All workers append to one list, so adds are serialized on it.
                        synchronized (results) {
                            results.add(new AppCacheItem(cacheDir.getPath(), applicationInfo, applicationInfo.loadLabel(packageManager), size, cacheDir));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    latch.countDown();
                }
            } else {
                latch.countDown();
            }
        }
    }
}
