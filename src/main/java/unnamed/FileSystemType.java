package unnamed;

/** The kinds of file system the app's documents come from; the scheme of a document id names one. */
public enum FileSystemType {
    /** The device's shared storage. */
    LOCAL("local");

    public final String scheme;

    FileSystemType(String scheme) {
        this.scheme = scheme;
    }

    /** The file system of a scheme, or null for a scheme the app does not know. */
    public static FileSystemType fromScheme(String scheme) {
        for (FileSystemType type : values()) {
            if (type.scheme.equals(scheme)) return type;
        }
        return null;
    }
}
