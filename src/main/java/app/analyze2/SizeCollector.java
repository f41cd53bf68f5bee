/*
 * files and names are parallel lists: when a finished entry is found in files, the name at the
 * same index is removed too. names may stay null; if it is set, the caller must keep it
 * index-aligned with files.
 */
package app.analyze2;

import java.util.ArrayList;
import java.util.List;

import app.scan.FileEntry;
import app.scan.FileEntry.FileListener;

/**
 * Sums the reported sizes and drops finished entries together with their names.
 */
public class SizeCollector implements FileListener {

    public List<FileEntry> files = new ArrayList<>();

    public List<String> names;

    public long totalSize = 0;

    @Override
    public void onSizeAdded(long size, boolean isDone, FileEntry entry) {
        totalSize += size;
        if (isDone) {
            entry.listeners.remove(this);
            int rootIndex = files.indexOf(entry);
            if (rootIndex >= 0 && rootIndex < files.size()) {
                files.remove(rootIndex);
                if (names != null) names.remove(rootIndex);
            }
        }
    }
}
