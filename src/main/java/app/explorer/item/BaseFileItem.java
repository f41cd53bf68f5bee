/*
 * Shared base for file-list items. It keeps the path, resolves a StorageFile from it once at
 * construction, and supplies default subtitle, name and directory answers. The size is read from
 * the file on first use and then cached.
 */
package app.explorer.item;

import app.storage.StorageFile;
import app.storage.local.LocalFileFactory;
import app.util.FileUtils;
import app.scan.FileEntry;

public abstract class BaseFileItem implements FileItem {
    public final String path;
    public final FileEntry volume;
    /**
     * -1 means the size is not yet known; size() fills it in from the file length.
     */
    public long cachedSize = -1;
    public final StorageFile file;

    public BaseFileItem(String path,
                        long cachedSize,
                        FileEntry volume) {
        this.path = path;
        this.cachedSize = cachedSize;
        this.volume = volume;
        this.file = LocalFileFactory.INSTANCE.fromPath(path);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public CharSequence getSubtitle() {
        return path;
    }

    @Override
    public CharSequence name() {
        // If no StorageFile could be resolved, the name is taken from the path string instead.
        if (file != null) return file.getName();
        return FileUtils.getFileName(path);
    }

    @Override
    public long size() {
        // When file is null the value stays -1 and is returned as is.
        if (cachedSize == -1 && file != null) {
            cachedSize = file.length();
        }

        return cachedSize;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }
}
