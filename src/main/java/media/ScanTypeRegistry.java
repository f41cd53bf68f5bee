/*
 * Maps type codes 5, 4 and 6 to the query classes whose query() scans with that same code.
 */
package media;

import android.util.SparseArray;

public class ScanTypeRegistry {
    public static final SparseArray<Class<? extends Query>> registry = new SparseArray<>();

    static {
        registry.put(5, VideoScanQuery.class);
        registry.put(4, DocumentScanQuery.class);
        registry.put(6, AudioScanQuery.class);
    }
}
