/*
 * Fragment base giving neutral RecyclerViewProvider answers: no menu resource (0), no content
 * helper, host or list, and empty load callbacks; only ConnectionsFragment instances report being
 * the connections page. Subclasses override what they provide.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import model.ActionBarHelper;
import contract.ContentHost;
import contract.RecyclerViewProvider;
import app.folder.ConnectionsFragment;

public class ContentBaseFragment extends BaseFragment implements RecyclerViewProvider {

    @Override
    public boolean isConnectionsPage() {
        return this instanceof ConnectionsFragment;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    public ActionBarHelper createContentHelper() {
        return null;
    }

    public void onContentReady() {
    }

    public void onContentLoaded() {
    }

    @Override
    public ContentHost getContentHost() {
        return null;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return null;
    }
}
