/*
 * A deferred open call of SpecialDocProvider: the constructor keeps the call's arguments, and
 * invoke, given a root id, finds that root in the provider's rootsById map and asks it to open
 * documentId in the stored mode.
 */
package unnamed;

import android.net.Uri;
import android.os.CancellationSignal;

import com.velvonor.file.explorer.provider.SpecialDocProvider;

import java.io.FileNotFoundException;

/** SpecialDocProvider's opening of a document (kind 5): a read-only descriptor of its file. */
public final class FileDescriptorOpener implements RootHandler {
    public final SpecialDocProvider provider;
    public final String documentId;
    public final String mode;
    public final CancellationSignal signal;
    public final Uri uri;
    public final int kind;

    public FileDescriptorOpener(SpecialDocProvider provider, String documentId, String mode,
                                CancellationSignal signal, Uri uri, int kind) {
        this.provider = provider;
        this.documentId = documentId;
        this.mode = mode;
        this.signal = signal;
        this.uri = uri;
        this.kind = kind;
    }

    /** Null when the provider has no root of that id. */
    @Override
    public Object invoke(Object rootId, Object path) throws FileNotFoundException {
        SpecialRoot root = (SpecialRoot) provider.rootsById.get(rootId);
        if (root == null) return null;
        // A FileNotFoundException from the root's openDocument is not caught here; it reaches the
        // caller of invoke.
        return root.openDocument(documentId, mode);
    }
}
