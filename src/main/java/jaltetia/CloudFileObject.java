/*
 * Describes one entry on a cloud drive as a drive client or the cache reports it. Its path is
 * built from a parent path and a name. Every field except thumbnailLink is fixed at construction.
 * The second constructor only adds the thumbnail link to the first.
 */
package jaltetia;

import androidx.annotation.NonNull;

import app.util.FileUtils;

public class CloudFileObject {
    public final JalteTiaUser user;

    public final boolean isDir;
    public final int childCount;
    public final String name;
    public final String fullPath;

    public final long size;
    public final long lastModified;

    public final String fileId;
    public final String downloadUrl;

    public CloudFileObject(JalteTiaUser user, @NonNull String parentPath, String name, long size,
            boolean isDir, int childCount, String fileId, long lastModified,
            String downloadUrl) {
        // Keeps its own copy of the user, so later changes to the caller's object do not show up
        // here.
        this.user = user.copy();
        this.childCount = childCount;
        // For example, parent "/docs" and name "a.txt" give "/docs/a.txt", and parent "/" gives
        // "/a.txt" without a doubled slash.
        this.fullPath = FileUtils.withLeadingSlash(
                parentPath.endsWith("/") ? parentPath + name :
                        parentPath + "/" + name);
        this.name = name;
        this.isDir = isDir;
        this.size = size;
        this.lastModified = lastModified;
        this.fileId = fileId;
        this.downloadUrl = downloadUrl;
    }

    /** Where the drive serves a small picture of the file; null when it has none. */
    public String thumbnailLink;

    public CloudFileObject(JalteTiaUser user, @NonNull String parentPath, String name, long size,
            boolean isDir, int childCount, String fileId, long lastModified,
            String downloadUrl, String thumbnailLink) {
        this(user, parentPath, name, size, isDir, childCount, fileId, lastModified, downloadUrl);
        this.thumbnailLink = thumbnailLink;
    }

    /**
     * Files report 0 whatever count they were built with. The cache stores this value.
     */
    public int getChildCount() {
        return isDir ? childCount : 0;
    }

    @Override
    public String toString() {
        return "CloudFileObject{"
                + "mChildCount=" + childCount
                + ", mFullPath='" + fullPath + '\''
                + ", mName='" + name + '\''
                + ", mUser=" + user.getUniqueKey()
                + ", mIsDir=" + isDir
                + ", mSize=" + size
                + ", mLastModified=" + lastModified
                + ", mFileId='" + fileId + '\''
                + ", mDownloadUrl='" + downloadUrl + '\''
                + '}';
    }
}
