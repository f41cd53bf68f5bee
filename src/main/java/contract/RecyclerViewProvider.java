package contract;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A page with a list and, optionally, a create menu shown in the fab. A page offers the fab when it
 * names a menu resource.
 */
public interface RecyclerViewProvider {

    boolean isConnectionsPage();

    /**
     * The menu resource whose items the fab shows, or 0 for none.
     */
    int getMenuResId();

    ContentHost getContentHost();

    RecyclerView getRecyclerView();

    default boolean isFabEnabled() {
        return getMenuResId() != 0;
    }

    default int getFabItems() {
        return getMenuResId();
    }
}
