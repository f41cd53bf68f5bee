/*
 * Holds one row of the cloud file cache as CloudFileCache.fromCursor reads it back. toFileObject
 * turns that row into a CloudFileObject for a given user, so cached entries can be handed out like
 * freshly listed ones.
 */
package jaltetia;

import androidx.annotation.NonNull;

import app.util.FileUtils;

import java.util.Objects;

public class CachedFileInfo {
    /**
     * Id of the account the row belongs to; the cache keeps one row per path and user.
     */
    public String uid;

    public String fid;
    public boolean isDir;
    public boolean cachedChildren;
    public int childCount;

    public String name;
    public String fullPath;
    public String parentFid;

    public long length;
    public long lastModified;

    @NonNull
    public CloudFileObject toFileObject(JalteTiaUser user) {
        // The parent path is not stored, so it is derived from fullPath, and requireNonNull throws
        // if getParentPath returns null. No download URL is cached, so null is passed.
        // CloudFileObject then rebuilds fullPath from that parent and name.
        return new CloudFileObject(
                user,
                Objects.requireNonNull(FileUtils.getParentPath(fullPath)),
                name,
                length,
                isDir,
                childCount,
                fid,
                lastModified,
                null);
    }

    @Override
    public String toString() {
        return "CachedFileInfo{"
                + "uid='" + uid + '\''
                + ", fid='" + fid + '\''
                + ", isDir=" + isDir
                + ", cachedChildren=" + cachedChildren
                + ", childCount=" + childCount
                + ", name='" + name + '\''
                + ", fullPath='" + fullPath + '\''
                + ", parentFid='" + parentFid + '\''
                + ", length=" + length
                + ", lastModified=" + lastModified
                + '}';
    }
}
