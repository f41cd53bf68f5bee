/*
 * Sums every reported size into totalSize. When an entry reports done, it stops listening and is
 * removed from files, so files keeps only entries still in progress.
 */
package app.analyze2;

import java.util.ArrayList;
import java.util.List;

import app.scan.FileEntry;
import app.scan.FileEntry.FileListener;

public class FileCollector implements FileListener {

    public long totalSize = 0;
    public List<FileEntry> files = new ArrayList<>();

    @Override
    public void onSizeAdded(long size, boolean isDone, FileEntry entry) {
        totalSize += size;
        if (isDone) {
            entry.listeners.remove(this);
            int rootIndex = files.indexOf(entry);
            if (rootIndex >= 0) {
                files.remove(rootIndex);
            }
        }
    }
}
