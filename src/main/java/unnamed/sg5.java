package unnamed;

import com.velvonor.file.explorer.reconstruction.provider.FileSystemDocumentsProvider;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;

import paths.DocumentPaths;

/**
 * FileSystemDocumentsProvider's look-up of a document id in its file system, run as a coroutine
 * block. Kind 0 and 3 answer the FileDocument, 1 its thumbnail (null when the file system has
 * none), 2 the list of its children. A missing document throws DocumentNotFoundException.
 */
public final class sg5 implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    public final FileSystemDocumentsProvider provider;
    public final String documentId;
    public final int kind;

    public sg5(FileSystemDocumentsProvider provider, String documentId, Continuation<?> continuation, int kind) {
        this.provider = provider;
        this.documentId = documentId;
        this.kind = kind;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Object> continuation) {
        DocumentPath path;
        try {
            path = DocumentPaths.parse(documentId);
        } catch (IllegalArgumentException e) {
            throw new DocumentNotFoundException(documentId);
        }
        FileSystem fileSystem = FileSystems.require(path);
        switch (kind) {
            case 1:
                ThumbnailFeature thumbnails = fileSystem instanceof ThumbnailFeature ? (ThumbnailFeature) fileSystem : null;
                return thumbnails != null ? thumbnails.openThumbnail(path, null) : null;
            case 2:
                return fileSystem.listChildren(path);
            default:
                return fileSystem.getDocument(path);
        }
    }
}
