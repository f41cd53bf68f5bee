package app.scan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One file or folder of an analysed tree. A folder's size is the sum of its children. Listeners
 * hear every later size change of the entry (deletes in the analyzer views).
 */
public class FileEntry {
    public final String name;
    public final String path;
    public final boolean isDirectory;
    public final long lastModified;
    public long size;
    public FileEntry parent;
    /** Children by name; empty for files and empty folders. */
    public final Map<String, FileEntry> children = new LinkedHashMap<>();
    public final List<FileListener> listeners = new CopyOnWriteArrayList<>();
    /** The analyzer groups this entry was counted in, each at most once. */
    public final List<Object> groups = new ArrayList<>();

    public FileEntry(String name, String path, boolean isDirectory, long lastModified) {
        this.name = name;
        this.path = path;
        this.isDirectory = isDirectory;
        this.lastModified = lastModified;
    }

    public String getPath() {
        return path;
    }

    /**
     * The entry now holds only {@code remaining} bytes (0 once deleted). The change reaches this
     * entry's listeners and groups, with {@code done} telling them the entry is finished, and every
     * ancestor's size and listeners.
     */
    public void markDeleted(long remaining, boolean done) {
        long delta = remaining - size;
        for (FileEntry e = this; e != null; e = e.parent) {
            e.size += delta;
            boolean isDone = done && e == this;
            for (FileListener l : e.listeners) {
                l.onSizeAdded(delta, isDone, e);
            }
            for (Object group : e.groups) {
                if (group instanceof FileListener) ((FileListener) group).onSizeAdded(delta, isDone, e);
            }
        }
        if (done && parent != null) {
            parent.children.remove(name);
        }
    }

    public interface FileListener {
        void onSizeAdded(long size, boolean isDone, FileEntry entry);
    }
}
