package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** Documents of one kind of storage, by parsed id; a missing one throws DocumentNotFoundException. */
public interface FileSystem {
    FileDocument getDocument(DocumentPath path);

    List<FileDocument> listChildren(DocumentPath path);

    InputStream openInputStream(DocumentPath path, long startOffset) throws IOException;
}
