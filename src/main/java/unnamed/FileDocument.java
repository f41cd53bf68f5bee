package unnamed;

/** One document of a file system, as its provider lists it. */
public final class FileDocument {
    public String documentId;
    public String displayName;
    /** A name to show instead of displayName, or null. */
    public String displayNameOverride;
    public long size;
    public String mimeType;
    public String path;
    public String displayPath;
    public long lastModified;
    public StorageLocation location;
}
