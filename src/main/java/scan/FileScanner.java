package scan;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import app.scan.FileEntry;

/**
 * Builds the size tree of a folder, then walks it. Setting {@link #cancelled} stops both.
 */
public class FileScanner {
    public volatile boolean cancelled;

    /** Returns null when the path does not exist. */
    public FileEntry scan(String path) {
        File file = new File(path);
        if (!file.exists()) return null;
        return build(file, null);
    }

    private FileEntry build(File file, FileEntry parent) {
        boolean dir = file.isDirectory();
        FileEntry entry = new FileEntry(file.getName(), file.getPath(), dir, file.lastModified());
        entry.parent = parent;
        if (!dir) {
            entry.size = file.length();
            return entry;
        }
        File[] list = file.listFiles();
        if (list != null) {
            for (File child : list) {
                if (cancelled) break;
                FileEntry c = build(child, entry);
                entry.children.put(c.name, c);
                entry.size += c.size;
            }
        }
        return entry;
    }

    /** Visits every entry of the tree, the root first. */
    public void traverse(FileEntry root, WalkCallback callback) {
        Deque<FileEntry> stack = new ArrayDeque<>();
        stack.push(root);
        while (!stack.isEmpty()) {
            if (cancelled) return;
            FileEntry e = stack.pop();
            callback.onFileEvent(e);
            for (FileEntry c : e.children.values()) {
                stack.push(c);
            }
        }
    }

    public interface WalkCallback {
        void onFileEvent(FileEntry entry);
    }
}
