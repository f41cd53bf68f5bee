package unnamed;

/**
 * A parsed file-system document id, "scheme://root/path" with an optional "\0" and a suffix that
 * the document itself ignores (paths.DocumentPaths.parse). scheme is the file system it names
 * (null for an unknown scheme); type is the kind of id, TYPE_DOCUMENT for all of these; path starts
 * with "/" ("/" is the root's top folder); the residual path is the id without the suffix.
 */
public final class DocumentPath implements AutoCloseable {
    public static final int TYPE_DOCUMENT = 0;

    public final int type;
    public final FileSystemType scheme;
    public final String root;
    public final String path;
    public final String residualPath;

    public DocumentPath(FileSystemType scheme, String root, String path, String residualPath) {
        this.type = TYPE_DOCUMENT;
        this.scheme = scheme;
        this.root = root;
        this.path = path;
        this.residualPath = residualPath;
    }

    public String getResidualPath() {
        return residualPath;
    }

    /** The id of the document at a path of the same root. */
    public String childId(String childPath) {
        return scheme.scheme + "://" + root + childPath;
    }

    @Override
    public void close() {
    }
}
