package jaltetia;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps file system names to implementations. An unregistered name yields null.
 */
public class JalteTiaRegistry {

    public static final Map<String, CloudFileSystem> registry = new HashMap<>();

    public static CloudFileSystem getFileSystem(String fsName) {
        return registry.get(fsName);
    }
}
