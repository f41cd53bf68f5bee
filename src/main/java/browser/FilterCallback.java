package browser;

import model.DocumentInfo;

/** Hears a filter's choice: the document to show instead, the same list narrowed to the choice. */
public interface FilterCallback {
    void onFilter(DocumentInfo doc);
}
