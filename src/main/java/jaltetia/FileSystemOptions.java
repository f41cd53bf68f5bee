/*
 * Per-call options for CloudFileSystem lookups; holds one reload flag.
 */
package jaltetia;

public class FileSystemOptions {

    public boolean reload = false;

    @Override
    public String toString() {
        return "FileSystemOptions{" +
                "reload=" + reload +
                '}';
    }
}
