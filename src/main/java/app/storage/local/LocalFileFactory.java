/*
 * Turns a path string into a File and wraps it in a StorageFile through one shared instance;
 * nothing is checked on disk, so the path need not exist.
 */
package app.storage.local;

import java.io.File;

import app.storage.StorageFile;

/**
 * Makes the StorageFile of a local path.
 */
public final class LocalFileFactory {
    public static final LocalFileFactory INSTANCE = new LocalFileFactory();

    private LocalFileFactory() {
    }

    public StorageFile fromPath(String path) {
        return new StorageFile(new File(path));
    }
}
