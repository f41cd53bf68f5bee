/*
 * Carries the chip row that filters by document type, with each chip kept in a final field once
 * constructed.
 */
package databinding;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

/** The views of layout filter_documents_chips: the chip group and its chip per document type. */
public final class FilterDocumentsChipsBinding {
    public final ChipGroup root;
    public final Chip doc;
    public final Chip ebook;
    public final Chip excel;
    public final Chip pdf;
    public final Chip ppt;
    public final Chip txt;
    public final Chip typeOthers;

    /**
     * Fields are set once here and never reassigned; the arguments run root first, then the chips
     * in alphabetical order of their field names.
     */
    public FilterDocumentsChipsBinding(ChipGroup root, Chip doc, Chip ebook, Chip excel, Chip pdf, Chip ppt, Chip txt,
                                       Chip typeOthers) {
        this.root = root;
        this.doc = doc;
        this.ebook = ebook;
        this.excel = excel;
        this.pdf = pdf;
        this.ppt = ppt;
        this.txt = txt;
        this.typeOthers = typeOthers;
    }
}
