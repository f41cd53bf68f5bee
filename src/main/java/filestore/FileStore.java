package filestore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files kept by a server (WebDAV) under one root: listing, creating, deleting, reading and writing
 * its {@link FileResource}s.
 */
public abstract class FileStore {

    public abstract boolean connect() throws IOException;

    /** The new file or folder name in parent, or null when it exists already. */
    public abstract FileResource create(FileResource parent, String name, boolean directory) throws IOException;

    public abstract FileResource newResource(String path, String root);

    public abstract boolean delete(FileResource resource) throws IOException;

    public abstract void release(String path) throws IOException;

    /** The content of the file name in the folder dir, or null when it can't be read. */
    public abstract InputStream openRead(String name, String dir);

    /** A stream whose bytes, size of them, go to the resource; null when it can't be opened. */
    public abstract OutputStream openWrite(FileResource resource, long size);

    public abstract String getRootPath() throws IOException;

    public abstract boolean isConnected();

    public abstract FileResource[] list(FileResource dir) throws IOException;
}
