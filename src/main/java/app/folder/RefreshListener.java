package app.folder;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvonor.file.explorer.ui.addressbar.PathIndicatorView;

/**
 * Only keeps the fragment reference for swipe-refresh and path indicator callbacks.
 */
public final class RefreshListener implements SwipeRefreshLayout.h_2, PathIndicatorView.IndicatorListener {
    public final FileListFragment owner;

    public RefreshListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }
}
