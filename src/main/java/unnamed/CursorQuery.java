package unnamed;

import com.velvonor.file.explorer.provider.SpecialDocProvider;

import java.io.FileNotFoundException;

/** SpecialDocProvider's queries on a root: kind 0 lists the document's children, kind 1 the document. */
public final class CursorQuery implements RootHandler {
    public final SpecialDocProvider provider;
    public final String documentId;
    public final int kind;

    public CursorQuery(SpecialDocProvider provider, String documentId, int kind) {
        this.provider = provider;
        this.documentId = documentId;
        this.kind = kind;
    }

    /** Null when the provider has no root of that id. */
    @Override
    public Object invoke(Object rootId, Object path) throws FileNotFoundException {
        SpecialRoot root = (SpecialRoot) provider.rootsById.get(rootId);
        if (root == null) return null;
        return kind == 0 ? root.queryChildren(documentId) : root.queryDocument(documentId);
    }
}
