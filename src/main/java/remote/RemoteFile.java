package remote;

import android.text.TextUtils;

/**
 * A file or folder of a {@link FileSystem}: its path under the server's root (remoteRoot, a host
 * and an optional share), and who it is seen as.
 */
public abstract class RemoteFile {
    public String path;
    public String remoteRoot;
    public int port;
    public String user;
    /** The server's root itself, which has no entry of its own. */
    public boolean isRoot;

    public RemoteFile(String path, String remoteRoot, int port, String user) {
        this.path = path;
        this.remoteRoot = remoteRoot;
        this.port = port;
        this.user = user;
    }

    /** "a" and "b" give "a/b"; "a/" and "/b" give "a/b" too. */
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

    public abstract boolean canWrite();

    public abstract RemoteFile child(String name);

    public abstract long length();

    public abstract boolean isDirectory();

    public abstract long lastModified();

    public abstract String getScheme();
}
