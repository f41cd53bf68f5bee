package paths;

import unnamed.DocumentPath;
import unnamed.FileSystemType;

/**
 * Document ids of the storage providers have the form "rootId:path"; those of the file-system
 * documents provider "scheme://root/path".
 */
public class DocumentPaths {
    /** The root id part of a document id. */
    public static String getDocumentPath(String documentId) {
        if (documentId == null) return null;
        int split = documentId.indexOf(':');
        return split >= 0 ? documentId.substring(0, split) : documentId;
    }

    /**
     * A file-system document id, "scheme://root/path", optionally followed by "\0" and a suffix:
     * "local://primary/Download" has root "primary" and path "/Download", and "local://primary" has
     * path "/". IllegalArgumentException when the id has no scheme.
     */
    public static DocumentPath parse(String documentId) {
        int nul = documentId.indexOf('\0');
        String residual = nul >= 0 ? documentId.substring(0, nul) : documentId;
        int split = residual.indexOf("://");
        if (split <= 0) throw new IllegalArgumentException("Not a file-system document id: " + documentId);
        String rest = residual.substring(split + 3);
        int slash = rest.indexOf('/');
        String root = slash >= 0 ? rest.substring(0, slash) : rest;
        String path = slash >= 0 ? rest.substring(slash) : "/";
        return new DocumentPath(FileSystemType.fromScheme(residual.substring(0, split)), root, path, residual);
    }
}
