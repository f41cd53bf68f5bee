package app.folder;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvonor.file.explorer.ui.addressbar.PathIndicatorView;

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
}
