package filestore;

import android.text.TextUtils;

/**
 * A file or folder of a {@link FileStore}: its path under the store's root, and the account it is
 * seen as. The root itself ("/" or "") is known to be a folder without asking the server.
 */
public abstract class FileResource {
    public final String path;
    public final String root;
    public final int port;
    public final String account;
    public final boolean isDirectory;

    public FileResource(String path, String root, int port, String account) {
        this.path = path;
        this.root = root;
        this.port = port;
        this.account = account;
        this.isDirectory = TextUtils.isEmpty(path) || "/".equals(path);
    }

    /** "/a" and "b" give "/a/b"; "/a/" and "/b" give "/a/b" too. */
    public static String join(String path, String name) {
        if (TextUtils.isEmpty(path)) return "/" + name;
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (name.startsWith("/")) name = name.substring(1);
        return path + "/" + name;
    }

    /** The last segment of the path. */
    public String getName() {
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    public abstract FileResource child(String name);

    public abstract long getLastModified();

    public abstract long getLength();

    public abstract boolean isDirectory();

    public abstract String getProtocol();
}
