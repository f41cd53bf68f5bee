/*
 * Popup menu callback that applies the chosen action to the single document at a list position
 * recorded when the listener was built.
 */
package app.folder;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import model.DocumentInfo;

import java.util.ArrayList;
import java.util.Objects;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final FileListFragment owner;
    public final int position;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        FileListFragment fileListFragment = this.owner;
        int i = this.position;
        Objects.requireNonNull(fileListFragment);
        ArrayList<DocumentInfo> arrayList = new ArrayList<>();
        // No document at this position means the menu item is reported as not handled.
        if (i < 0 || i >= fileListFragment.adapter.items.size()) {
            return false;
        }
        // The position is looked up in the adapter's items at click time, and the one-element list
        // goes to handleMenuAction, whose boolean becomes the handled flag.
        arrayList.add(fileListFragment.adapter.items.get(i));
        return fileListFragment.handleMenuAction(menuItem, arrayList);
    }

    public MenuItemClickListener(FileListFragment fileListFragment, int i) {
        this.owner = fileListFragment;
        this.position = i;
    }
}
