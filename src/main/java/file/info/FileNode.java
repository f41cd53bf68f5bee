/*
 * Wraps a FileInfo as a tree node: a directory gets a mutable HashMap of children keyed by String,
 * and a file gets an immutable empty map that rejects insertion.
 */
package file.info;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FileNode {
    public final FileInfo info;
    public final Map<String, FileNode> children;

    public FileNode(FileInfo info) {
        this.info = info;
        if (this.info.isDirectory) {
            this.children = new HashMap<>();
        } else {
            this.children = Collections.emptyMap();
        }
    }
}
