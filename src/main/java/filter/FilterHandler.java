package filter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import browser.FilterCallback;
import browser.FilterHost;
import model.DocumentInfo;
import model.RootInfo;

/**
 * The filters of one kind of library root: a row of chips shown above its list, a dialog, or
 * both. A choice hands the filtered document to the callback.
 */
public interface FilterHandler {
    boolean isSupported(RootInfo rootInfo);

    boolean hasDialog();

    boolean hasChips();

    /** Shows the filter dialog for the document the page shows (info); does nothing without one. */
    void showDialog(Context context, FragmentManager fm, RootInfo root, DocumentInfo info, FilterCallback callback);

    /** Puts the root's chips into group (once) and checks the one of the document the host shows. */
    void bindChips(ViewGroup group, RootInfo root, FilterHost host, FilterCallback callback);
}
