/*
 * Maps each drive name to its CloudFileSystem client. The map is filled once when the class loads,
 * and lookups of an unknown name return null.
 */
package jaltetia;

import cloud.weldelia.DropboxStorage;
import onedrive.OneDriveClient;

import java.util.HashMap;
import java.util.Map;

public class JalteTiaRegistry {

    public static final Map<String, CloudFileSystem> registry = new HashMap<>();

    // The drives this build has clients for.
    static {
        registry.put(DropboxStorage.NAME, new DropboxStorage());
        registry.put(OneDriveClient.NAME, new OneDriveClient());
    }

    public static CloudFileSystem getFileSystem(String fsName) {
        return registry.get(fsName);
    }
}
