package remote;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file system on another machine (SMB), reached through one connection: listing, creating,
 * deleting, reading and writing its {@link RemoteFile}s.
 */
public abstract class FileSystem {

    public abstract String getWorkingDirectory() throws IOException;

    /** Opens the connection, or keeps the one already open. */
    public abstract boolean connect() throws IOException;

    public abstract void changeWorkingDirectory(String folder) throws IOException;

    /** The new file or folder name in parent, or null when it exists already or can't be made. */
    public abstract RemoteFile createFile(RemoteFile parent, String name, boolean folder) throws IOException;

    public abstract boolean isConnected();

    public abstract RemoteFile getFile(String path, String subFilePath);

    public abstract RemoteFile[] listFiles(RemoteFile file) throws IOException;

    public abstract boolean delete(RemoteFile file) throws IOException;

    /** The content of the file mainFolder under subFilePath, or null when there is none. */
    public abstract InputStream openInputStream(String mainFolder, String subFilePath) throws IOException;

    public abstract OutputStream openOutputStream(RemoteFile file, long writeOffset) throws IOException;
}
