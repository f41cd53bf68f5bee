package browser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.directory.filter.ApkFilterHandler;
import com.velvonor.file.explorer.directory.filter.DocumentFilterHandler;
import com.velvonor.file.explorer.directory.filter.RecentFilterHandler;

import java.util.Objects;

import app.folder.FileListFragment;
import filter.FilterHandler;
import model.DocumentInfo;

/**
 * The filters of a library page, under its path bar: the root's chips and, where the root has a
 * filter dialog, the button that opens it. A choice replaces the document the page lists with the
 * filtered one (a documents category, or the list with a "type"), in place: Back leaves the page.
 */
public class FilterBar implements FilterHost, FilterHost.ActionHandler, FilterCallback {
    public static final FilterHandler[] HANDLERS = {
            new ApkFilterHandler(), new DocumentFilterHandler(), new RecentFilterHandler()};

    public final FileListFragment page;
    public final FilterHandler handler;
    public final ViewGroup chips;

    public FilterBar(FileListFragment page, FilterHandler handler, View bar) {
        this.page = page;
        this.handler = handler;
        chips = bar.findViewById(R.id.filter_chips);
        View button = bar.findViewById(R.id.filter_button);
        button.setVisibility(handler.hasDialog() ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> handler.showDialog(v.getContext(), page.getChildFragmentManager(), page.root,
                getCurrentInfo(), this));
        bind();
    }

    /** Adds the filter row of the page's root, if it has filters, below the page's path bar. */
    public static FilterBar attach(FileListFragment page, ViewGroup pageView) {
        if (page.root == null) return null;
        for (FilterHandler handler : HANDLERS) {
            if (handler.isSupported(page.root)) {
                View bar = LayoutInflater.from(pageView.getContext()).inflate(R.layout.filter_bar, pageView, false);
                pageView.addView(bar, 1);
                return new FilterBar(page, handler, bar);
            }
        }
        return null;
    }

    /** The chips show the filter of the document the page lists. */
    public void bind() {
        if (handler.hasChips()) handler.bindChips(chips, page.root, this, this);
    }

    @Override
    public ActionHandler getActionHandler() {
        return this;
    }

    @Override
    public DocumentInfo getCurrentInfo() {
        return page.stack.peek();
    }

    @Override
    public void onFilter(DocumentInfo doc) {
        DocumentInfo current = getCurrentInfo();
        // The chips report the filter the page already shows when they are bound again.
        if (current == null || (doc.equals(current) && Objects.equals(doc.derivedUri, current.derivedUri))) return;
        page.stack.pop();
        page.stack.push(doc);
        page.onContentLoaded();
        bind();
    }
}
