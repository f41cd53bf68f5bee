/*
 * Contract for a scan returning found items and a byte total, plus lifecycle callbacks.
 */
package app.cleaner;

import java.util.List;

import app.explorer.item.FileItem;

public interface CacheScanner2 {

    List<FileItem> scan();

    long getTotalSize();

    interface ScanListener {
        void onStart();

        void onProgress(long totalSize, Object item);

        void onFinish();
    }

}
