/*
 * Column list read by DbScanQuery; unlike BaseScanQuery's, it leaves out size, extension and
 * mimeType.
 */
package media;

public abstract class HiddenFileColumns implements Query {
    public static final String[] COLUMNS = {
            "path", "lastModified", "name", "isHide", "inHidePath", "inNoMediaPath"
    };
}
