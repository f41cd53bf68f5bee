package app.analyze2;

import java.util.ArrayList;
import java.util.List;

import app.scan.FileEntry;
import app.scan.FileEntry.FileListener;

/**
 * Screenshot files found by the walk and their total size. Like FileCollector, an entry is dropped
 * once it reports done.
 */
public class ProgressStats implements FileListener {
    public long totalSize = 0;
    public List<FileEntry> files = new ArrayList<>();

    @Override
    public void onSizeAdded(long size, boolean isDone, FileEntry entry) {
        totalSize += size;
        if (isDone) {
            entry.listeners.remove(this);
            files.remove(entry);
        }
    }
}
