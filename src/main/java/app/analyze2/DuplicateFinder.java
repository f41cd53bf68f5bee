/*
 * Collects files into duplicate groups and presents each group as a tree. groupsByHash holds
 * candidates with equal size and name suffix. Md5Task hashes batches on whatever threads run it
 * and merges digest-keyed groups into groupsByName, and addToGroup feeds both maps. Setting
 * cancelled stops all further additions. TreeNode wraps one group as a root with a negative index
 * plus one child per file, and all of them share the same items, checks and options.
 */
package app.analyze2;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.scan.FileEntry;
import app.scan.FileEntry.FileListener;
import thumbnail.StoragePaths;

public class DuplicateFinder implements FileListener {

    public Map<FileKey, List<FileEntry>> groupsByHash = new HashMap<>();

    public Map<String, List<FileEntry>> groupsByName = new HashMap<>();

    public List<TreeNode> subsets = new ArrayList<>();
    public List<ResultCallback> listeners = new ArrayList<>();

    public boolean collecting = false;
    /**
     * Read by addToGroup and by each Md5Task loop; once it is set, no entry is added to any map.
     */
    public boolean cancelled = false;
    public long totalSize = 0;

    /**
     * Files in all duplicate groups, every copy counted.
     * Decremented on every size report, whether or not the entry is done.
     */
    public int fileCount = 0;

    /**
     * Per-thread scratch space: the 1 MB buffer is reused for every digest on one thread, and
     * md5Groups holds that thread's groups until Md5Task merges them.
     */
    public static class Md5Buffer {
        public byte[] buffer;
        public Map<String, List<FileEntry>> md5Groups;

        public Md5Buffer() {
            buffer = new byte[1024 * 1024]; // 1MB
            md5Groups = new HashMap<>();
            Log.d("AnalyzeRepeatFile", "Md5BufferWrapper: new obj");
        }
    }

    // One hashing buffer per thread
    public ThreadLocal<Md5Buffer> md5Buffers = new ThreadLocal<Md5Buffer>() {
        @Override
        public Md5Buffer initialValue() {
            return new Md5Buffer();
        }
    };

    /**
     * Returns the live digest map while collecting. Otherwise it registers listener and returns
     * null, so callers must expect null; a null listener is ignored and a repeated one is added
     * twice.
     */
    public Map<String, List<FileEntry>> collectGroups(ResultCallback listener) {
        if (collecting) {
            return groupsByName;
        }
        if (listener != null) {
            listeners.add(listener);
        }
        return null;
    }

    /**
     * Creates the list on a key's first entry. It takes no lock itself: Md5Task calls it freely on
     * a thread-local map and on groupsByName only under the DuplicateFinder.class lock.
     */
    public final <K, V> void addToGroup(K name, V entry, Map<K, List<V>> map) {
        if (cancelled) return;
        List<V> group = map.get(name);
        if (group == null) {
            group = new ArrayList<>();
        }
        group.add(entry);
        map.put(name, group);
    }

    @Override
    public void onSizeAdded(long size, boolean isDone, FileEntry entry) {
        totalSize += size;
        fileCount--;
        if (isDone) {
            entry.listeners.remove(this);
        }
    }

    public interface ResultCallback {
        void onResult(Map<String, List<FileEntry>> container, List<TreeNode> subsets);
    }

    /**
     * One instance is shared by a root and all the children that getChildren builds, so a flag set
     * through any of them applies to the whole group.
     */
    public static class TreeOptions {
        public boolean flat = false;
        /** The group's children are shown below it. */
        public boolean expanded = false;
        public boolean selected = false;
    }

    /**
     * items and checks are parallel lists shared by the root and its children. checks needs an
     * entry for each item, or a child's setChecked or isAllChecked throws.
     */
    public static class TreeNode {
        public final List<FileEntry> items;
        public final List<Boolean> checks;
        public final String name;
        public final TreeOptions options;
        public int index;
        public long cachedSize;
        public String cachedName;
        public SoftReference<Drawable> icon;

        public List<TreeNode> children;

        public TreeNode(int index, List<FileEntry> items, List<Boolean> checks, TreeOptions options, String name) {
            this.index = index;
            this.items = items;
            this.checks = checks;
            this.options = options;
            this.name = name;
        }

        /**
         * Rebuilds the children only when the count changes. Three items give children 0, 1 and 2;
         * after one item is removed, 3 no longer matches 2, so new children 0 and 1 with empty
         * caches replace them.
         */
        public List<TreeNode> getChildren() {
            if (children == null) {
                children = new ArrayList<>(count());
            }
            if (children.size() != count()) {
                children.clear();
                for (int i = 0; i < count(); i++) {
                    TreeNode node = new TreeNode(i, items, checks, options, name);
                    node.icon = icon;
                    children.add(node);
                }
            }
            return children;
        }

        public int count() {
            return items.size();
        }

        public FileEntry getItem() {
            if (isRoot() || index >= count()) return null;
            return items.get(index);
        }

        /**
         * Zero doubles as "not computed", so a group whose sizes sum to 0 recounts on every call.
         * A root with items of 100 and 150 caches 250.
         */
        public long getSize() {
            if (cachedSize == 0) {
                if (isRoot()) {
                    for (FileEntry item : items) {
                        cachedSize += item.size;
                    }
                } else {
                    cachedSize = items.get(index).size;
                }
            }
            return cachedSize;
        }

        public boolean isAllChecked() {
            if (isRoot()) {
                for (Boolean state : checks) {
                    if (!state) return false;
                }
                return true;
            }
            return checks.get(index);
        }

        public boolean isRoot() {
            return index < 0;
        }

        /**
         * Clears the caches and checks. It renumbers existing children to their
         * positions, so each index points at the same slot as its place in the list.
         */
        public void reset() {
            cachedSize = 0;
            cachedName = null;
            setChecked(false);
            if (isRoot()) {
                for (int i = 0; i < count(); i++) {
                    if (children != null && i < children.size()) {
                        children.get(i).index = i;
                    }
                }
            }
        }

        public void setChecked(boolean checked) {
            if (isRoot()) {
                Collections.fill(checks, checked);
            } else {
                checks.set(index, checked);
            }
        }

        /**
         * Only a child node can match. Its lowercased path is tested against each publicDirs entry
         * as a prefix.
         */
        public boolean matchesFilter() {
            if (index < 0 || index >= items.size())
                return false;
            String path = items.get(index).getPath().toLowerCase();
            for (String predicate :
                    StoragePaths.publicDirs) {
                if (path.toLowerCase().startsWith(predicate)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The suffix starts at the first dot: "a.tar.gz" gives ".tar.gz", ".bashrc" gives ".bashrc",
     * and a name with no dot gives an empty suffix.
     */
    public static class FileKey {
        public final long size;
        public final String extension;

        public FileKey(String name, long size) {
            this.size = size;
            int pos = name.indexOf(".");
            if (pos >= 0) {
                this.extension = name.substring(pos);
            } else {
                this.extension = "";
            }
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj instanceof FileKey) {
                FileKey other = (FileKey) obj;
                if (other.extension.equals(this.extension) && other.size == this.size){
                    result = true;
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Mixes the low 32 bits of size with the sign-extended top eight bits of the suffix
            // hash. Equal keys share both fields, so they hash alike.
            return (int) size ^ (extension.hashCode()>>24);
        }
    }
}
