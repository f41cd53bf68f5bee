package unnamed;

/** Whose files a file system serves, and where. */
public interface FileUser {
    String getId();

    StorageLocation getLocation();
}
