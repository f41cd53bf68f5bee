/*
 * Opens a document's content as an InputStream that starts at a byte offset, for
 * FileSystemDocumentsProvider, run as a coroutine block. The document id is parsed into a path,
 * the file system that owns that path is found, and that file system opens the stream. Any
 * IOException comes out as an UncheckedIOException.
 */
package unnamed;

import com.velvonor.file.explorer.reconstruction.provider.FileSystemDocumentsProvider;

import java.io.IOException;
import java.io.UncheckedIOException;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import paths.DocumentPaths;

/**
 * FileSystemDocumentsProvider's opening of a document's content from a byte offset on, run as a
 * coroutine block; it answers the InputStream.
 */
public final class mc implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    public final FileSystemDocumentsProvider provider;
    public final String documentId;
    public final long startOffset;

    /**
     * The continuation argument is not kept; the block does its work synchronously inside invoke.
     */
    public mc(FileSystemDocumentsProvider provider, String documentId, long startOffset, Continuation<?> continuation) {
        this.provider = provider;
        this.documentId = documentId;
        // Passed unchanged to openInputStream as the number of bytes of content to skip.
        this.startOffset = startOffset;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Object> continuation) {
        try (DocumentPath path = DocumentPaths.parse(documentId)) {
            return FileSystems.require(path).openInputStream(path, startOffset);
        } catch (IOException e) {
            // Function2.invoke declares no checked exceptions, so the IOException is wrapped to
            // leave the block.
            throw new UncheckedIOException(e);
        }
    }
}
