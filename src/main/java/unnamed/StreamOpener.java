/*
 * Serves a root-handler call as an input stream. It looks the root id up in the provider's map,
 * casts the result to SpecialRoot and opens the uri's document from startOffset.
 */
package unnamed;

import android.net.Uri;
import android.provider.DocumentsContract;

import com.velvonor.file.explorer.provider.SpecialDocProvider;

import java.io.FileNotFoundException;

/** SpecialDocProvider's stream of a document's content from a byte offset on. */
public final class StreamOpener implements RootHandler {
    public final SpecialDocProvider provider;
    public final Uri uri;
    public final long startOffset;

    public StreamOpener(SpecialDocProvider provider, Uri uri, long startOffset) {
        this.provider = provider;
        this.uri = uri;
        this.startOffset = startOffset;
    }

    @Override
    public Object invoke(Object rootId, Object path) throws FileNotFoundException {
        SpecialRoot root = (SpecialRoot) provider.rootsById.get(rootId);
        // An unknown root id is reported as a missing document, named by the whole uri.
        if (root == null) throw new FileNotFoundException(uri.toString());
        return root.openInputStream(DocumentsContract.getDocumentId(uri), startOffset);
    }
}
