package unnamed;

import java.util.EnumMap;
import java.util.Map;

import paths.DocumentPaths;

/** The app's file systems, by the scheme of their document ids. */
public final class FileSystems {
    public static final FileSystems INSTANCE = new FileSystems();

    private final Map<FileSystemType, FileSystem> fileSystems = new EnumMap<>(FileSystemType.class);

    private FileSystems() {
        fileSystems.put(FileSystemType.LOCAL, new LocalFileSystem());
    }

    public FileSystem get(FileSystemType type) {
        return type == null ? null : fileSystems.get(type);
    }

    /** The file system of a document id, or null for an id of no known file system. */
    public static FileSystem forDocumentId(String documentId) {
        try (DocumentPath path = DocumentPaths.parse(documentId)) {
            return INSTANCE.get(path.scheme);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The file system of a parsed id; DocumentNotFoundException when there is none. */
    public static FileSystem require(DocumentPath path) {
        FileSystem fileSystem = INSTANCE.get(path.scheme);
        if (fileSystem == null) throw new DocumentNotFoundException(path.residualPath);
        return fileSystem;
    }
}
