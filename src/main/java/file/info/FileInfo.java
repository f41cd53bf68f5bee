/*
 * Captures one file's path, name, extension, MIME type, timestamps, size and hidden or no-media
 * flags as an immutable record, built either field by field or from a StorageFile. Identity rests
 * on the path alone: equals and hashCode both use it, so two records for the same path with
 * different sizes count as equal in hash sets. Only force can change after construction.
 */
package file.info;

import app.info.AppInfoUtils;
import app.util.FileUtils;
import app.storage.StorageFile;
import app.storage.local.LocalFileFactory;

public class FileInfo {
    public final String parentPath;
    public final boolean isDirectory;
    public final String path;
    public final String name;
    public final String extension;
    public final String mimeType;
    public final long lastModified;
    public final long size;
    public final boolean isHidden;
    public final boolean inHiddenPath;
    public final boolean inNoMediaPath;
    /** Puts the file into every media table, whatever their match rules (BatchNotifyTask). */
    public boolean force;

    /**
     * Resolves the path through the local file factory and passes false for inNoMediaPath, so that
     * flag is never set on this route.
     */
    public FileInfo(String path) {
        this(LocalFileFactory.INSTANCE.fromPath(path), false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileInfo)) {
            return false;
        }
        FileInfo that = (FileInfo) o;
        return this.path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return this.path.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = AppInfoUtils.newBuilderWith("FileInfo{isDir=");
        builder.append(isDirectory).append(", path='");
        AppInfoUtils.appendWithSeparator(builder, path, '\'', ", name='");
        AppInfoUtils.appendWithSeparator(builder, name, '\'', ", extension='");
        AppInfoUtils.appendWithSeparator(builder, extension, '\'', ", mimeType='");
        AppInfoUtils.appendWithSeparator(builder, mimeType, '\'', ", lastModified=");
        return builder
               .append(lastModified).append(", size=").append(size)
               .append(", isHide=").append(isHidden)
               .append(", inHidePath=").append(inHiddenPath)
               .append(", inNoMediaPath=")
               .append(inNoMediaPath).append('}').toString();
    }

    public FileInfo(boolean isDirectory, String path, String name, String extension, String mimeType, long lastModified, long size, boolean isHidden, boolean inHiddenPath, boolean inNoMediaPath) {
        this.isDirectory = isDirectory;
        this.path = path;
        this.name = name;
        this.extension = extension;
        this.mimeType = mimeType;
        this.lastModified = lastModified;
        this.size = size;
        this.isHidden = isHidden;
        this.inHiddenPath = inHiddenPath;
        this.inNoMediaPath = inNoMediaPath;
        // parentPath is everything before the last '/': "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM"
        // and "/a.jpg" gives "". The path must contain a '/', because lastIndexOf would otherwise
        // return -1 and substring would throw.
        this.parentPath = path.substring(0, path.lastIndexOf("/"));
    }

    public FileInfo(StorageFile storageFile, boolean inNoMediaPath) {
        this.parentPath = FileUtils.getParentPath(storageFile.getPath());
        this.isDirectory = storageFile.isDirectory();
        this.path = storageFile.getPath();
        this.name = storageFile.getName();
        this.extension = FileUtils.getExtension(this.name);
        // Directories get an empty MIME type instead of one guessed from the name, so a folder
        // named "x.mp4" is not typed as video.
        if (this.isDirectory) {
            this.mimeType = "";
        } else {
            this.mimeType = util.FileUtils.getMimeTypeFromName(this.name);
        }
        this.lastModified = storageFile.lastModified();
        this.size = storageFile.length();
        this.isHidden = this.name.startsWith(".");
        // Every segment is checked, including the file's own name, so a hidden file also counts as
        // being in a hidden path. For "/sdcard/.thumbs/a.jpg" the split gives "", "sdcard",
        // ".thumbs" and "a.jpg", and ".thumbs" sets the flag.
        String[] paths = this.path.split("/");
        boolean tempInHiddenPath = false;
        for (String e : paths) {
            if (e.startsWith(".")) {
                tempInHiddenPath = true;
                break;
            }
        }
        this.inHiddenPath = tempInHiddenPath;
        this.inNoMediaPath = inNoMediaPath;
    }
}
