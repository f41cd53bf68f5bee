/*
 * Handles the popup menu of one saved connection. Edit opens the connection's editor by id through
 * the fragment's host activity. Delete first shows a non-cancelable confirm dialog whose OK button
 * carries an ActionClickListener of kind 0, which deletes the row and reloads the fragment. Menu
 * ids other than these return false so other handlers can take them.
 */
package app.folder;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.velvonor.file.explorer.R;

import app.fileutil.ProtocolLauncher;
import network.Connection;
import app.ui.AlertDialogBuilder;
import app.ui.DialogBuilder;

public final class ConnectionMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final ConnectionsFragment fragment;
    public final Connection connection;

    public ConnectionMenuListener(ConnectionsFragment fragment, Connection connection) {
        this.fragment = fragment;
        this.connection = connection;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        final ConnectionsFragment fragment = this.fragment;
        final Connection connection = this.connection;
        final int defaultTab = ConnectionsFragment.DEFAULT_TAB;

        boolean clickHandled = true;
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_edit) {
            ProtocolLauncher.editConnection(fragment.hostActivity, connection.id);
        } else if (itemId == R.id.menu_delete) {
            DialogBuilder builder = new AlertDialogBuilder(fragment.getContext());
            builder.setMessage(R.string.delete_connection_msg);
            builder.cancelable = false;
            builder.setPositiveButton(android.R.string.ok,
                    new ActionClickListener(fragment, connection, 0));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        } else {
            clickHandled = false;
        }

        return clickHandled;
    }
}
