package app.folder;

import android.database.Cursor;
import android.view.MenuItem;

import app.document.DocumentInfo;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Popup menu listener bound to one list position. The action applies to that single document only.
 */
public final class MenuItemClickListener implements androidx.appcompat.widget.s0_2.a_2 {
    public final FileListFragment owner;
    public final int position;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        FileListFragment fileListFragment = this.owner;
        int i = this.position;
        Objects.requireNonNull(fileListFragment);
        ArrayList<DocumentInfo> arrayList = new ArrayList<>();
        Cursor cursor = fileListFragment.cursorAdapter.getItemCursor(i);
        // No cursor at this position means the menu item is reported as not handled.
        if (cursor == null) {
            return false;
        }
        arrayList.add(DocumentInfo.fromCursor(cursor));
        return fileListFragment.handleMenuAction(menuItem, arrayList);
    }

    public MenuItemClickListener(FileListFragment fileListFragment, int i) {
        this.owner = fileListFragment;
        this.position = i;
    }
}
