/*
 * Turns the checked chip of a documents filter row into a document of the root's provider and
 * hands it to the callback. Chip ids and type names are matched by position, and a checked id that
 * matches none, as when no chip is checked, keeps the root's own document id, so the library's top
 * level opens.
 */
package filter;

import android.provider.DocumentsContract;
import android.view.ViewGroup;

import com.google.android.material.chip.ChipGroup;
import com.velvonor.file.explorer.R;

import browser.FilterCallback;
import browser.FilterHost;
import model.DocumentInfo;
import model.RootInfo;

/**
 * The documents chips: the checked chip opens its category of the documents library
 * ("document_pdf", ...); no chip opens the library itself.
 */
public class DocumentChipListener implements ChipGroup.OnCheckedChangeListener {
    public final FilterHost host;
    public final RootInfo root;
    public final FilterCallback callback;
    public final ViewGroup group;
    /** The kind the call passes; this listener has one kind. */
    public final int kind;

    public DocumentChipListener(FilterHost host, RootInfo root, FilterCallback callback, ViewGroup group, int kind) {
        this.host = host;
        this.root = root;
        this.callback = callback;
        this.group = group;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(ChipGroup chipGroup, int checkedId) {
        int[] chips = {R.id.chip_doc, R.id.chip_pdf, R.id.chip_ppt, R.id.chip_txt, R.id.chip_excel, R.id.chip_ebook,
                R.id.chip_type_others};
        // Must keep the length and order of chips: index i of chips picks types[i], so chip_excel
        // gives "document_xls".
        String[] types = {"doc", "pdf", "ppt", "txt", "xls", "ebook", "other"};
        String documentId = root.documentId;
        for (int i = 0; i < chips.length; i++) {
            if (chips[i] == checkedId) documentId = "document_" + types[i];
        }
        DocumentInfo doc = DocumentInfo.fromUri(DocumentsContract.buildDocumentUri(root.authority, documentId));
        // When fromUri gives no document for the built uri, the callback is not called.
        if (doc != null) callback.onFilter(doc);
    }
}
