package util;

import app.util.FileUtils;

/**
 * Path strings as the remote file systems use them. The slash rules are app.util.FileUtils's own.
 */
public final class PathUtils {
    private PathUtils() {
    }

    public static String removeLeadingSlash(String path) {
        return FileUtils.removeLeadingSlash(path);
    }

    /** At most one slash goes from each end: "/a/b/" gives "a/b". */
    public static String normalizePath(String path) {
        return FileUtils.normalizePath(path);
    }
}
