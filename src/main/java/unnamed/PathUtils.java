package unnamed;

import java.io.File;

/** Paths of a file system, "/" separated. */
public final class PathUtils {
    private PathUtils() {
    }

    /** Whether child lies below parent: "/a/b" is a child of "/a" but "/ab" is not. */
    public static boolean isChildPath(String parent, String child) {
        String prefix = parent.endsWith("/") ? parent : parent + "/";
        return child.startsWith(prefix) && child.length() > prefix.length();
    }

    /** A path as a screen hands it back, in File's form (no doubled or trailing "/"); null stays null. */
    public static String normalize(String path) {
        return path == null ? null : new File(path).getPath();
    }
}
