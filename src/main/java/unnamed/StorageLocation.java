package unnamed;

/** Where a file system keeps a document: the storage's name and, on the device, the file's path. */
public final class StorageLocation {
    public final String name;
    public final String localPath;

    public StorageLocation(String name, String localPath) {
        this.name = name;
        this.localPath = localPath;
    }
}
