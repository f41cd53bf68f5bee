package filter;

import android.os.Bundle;
import android.provider.DocumentsContract;

import androidx.fragment.app.FragmentResultListener;

import browser.FilterCallback;
import browser.FilterHost;
import model.DocumentInfo;

/**
 * Hears a filter dialog's choice ("value") for the document the page showed (info). Kind 0, the
 * documents dialog: the value is the category to open ("document_pdf", ...). Kind 1, the recent
 * files' dialog: the value is the list's new "type", none for all.
 */
public class FilterResultListener implements FragmentResultListener {
    public final DocumentInfo info;
    public final FilterCallback callback;
    public final int kind;

    public FilterResultListener(DocumentInfo info, FilterCallback callback, int kind) {
        this.info = info;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        String value = result.getString("value");
        if (kind == 0) {
            DocumentInfo doc = DocumentInfo.fromUri(DocumentsContract.buildDocumentUri(info.authority, value));
            if (doc != null) callback.onFilter(doc);
        } else {
            callback.onFilter(FilterHost.withType(info, value));
        }
    }
}
