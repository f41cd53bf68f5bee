package app.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder of local storage, as the cleaner, the analyzer and the file helpers use it.
 * Made by {@link app.storage.local.LocalFileFactory}.
 */
public class StorageFile {
    public final File file;

    public StorageFile(File file) {
        this.file = file;
    }

    public String getPath() {
        return file.getPath();
    }

    public String getName() {
        return file.getName();
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long length() {
        return file.length();
    }

    public long lastModified() {
        return file.lastModified();
    }

    public boolean canRead() {
        return file.canRead();
    }

    public boolean delete() {
        return file.delete();
    }

    /** The folder's children, or null when this is no folder or it cannot be read. */
    public List<StorageFile> listFiles() {
        File[] children = file.listFiles();
        if (children == null) return null;
        List<StorageFile> list = new ArrayList<>(children.length);
        for (File child : children) {
            list.add(new StorageFile(child));
        }
        return list;
    }

    public InputStream openInputStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }
}
