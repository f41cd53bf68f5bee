package app.folder;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvonor.file.explorer.ui.addressbar.PathIndicatorView;

import model.DocumentInfo;

/**
 * Keeps the fragment reference for swipe-refresh and path indicator callbacks; a pull reloads
 * the fragment's folder.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener, PathIndicatorView.IndicatorListener {
    public final FileListFragment owner;

    public RefreshListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public void onRefresh() {
        owner.onContentLoaded();
    }

    /** Opens the tapped folder in the page, the selection cleared first. */
    @Override
    public void onPathSelected(DocumentInfo document) {
        owner.selectionHelper.clearSelection();
        owner.openDocument(document);
    }
}
