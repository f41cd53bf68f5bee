package misc;

import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Reads the parts of tree uris granted by the system picker ("volume:path" ids).
 */
public class TreeUris {
    /** The volume of a tree uri: "primary" for shared storage, else the volume's uuid. */
    public static String getVolumeId(Uri treeUri) {
        String docId = DocumentsContract.getTreeDocumentId(treeUri);
        int split = docId.indexOf(':');
        return split >= 0 ? docId.substring(0, split) : docId;
    }
}
