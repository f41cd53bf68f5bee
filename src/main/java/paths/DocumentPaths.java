package paths;

/**
 * Document ids of the storage providers have the form "rootId:path".
 */
public class DocumentPaths {
    /** The root id part of a document id. */
    public static String getDocumentPath(String documentId) {
        if (documentId == null) return null;
        int split = documentId.indexOf(':');
        return split >= 0 ? documentId.substring(0, split) : documentId;
    }
}
