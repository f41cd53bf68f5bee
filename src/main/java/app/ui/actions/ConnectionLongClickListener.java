/*
 * Handles long presses on connection rows with the same position, header and listener checks as
 * the tap handler. A nearby connection opens the create-connection dialog prefilled with it, and
 * on television a saved connection opens its options menu anchored at the pressed view; both
 * consume the event. Every other case returns false so the press is left unconsumed.
 */
package app.ui.actions;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.folder.ConnectionsFragment;
import app.folder.CreateConnectionDialog;
import com.velvonor.file.explorer.FileApp;
import network.Connection;
import tree.TreeNode;

public final class ConnectionLongClickListener
        implements View.OnLongClickListener {

    public final ConnectionListAdapter.ConnectionViewHolder holder;

    public ConnectionLongClickListener(ConnectionListAdapter.ConnectionViewHolder holder) {
        this.holder = holder;
    }


    @Override
    public final boolean onLongClick(View view) {
        final ConnectionListAdapter.ConnectionViewHolder holder = this.holder;
        int position = holder.getBindingAdapterPosition();
        // A position of -1 or a missing listener leaves the press unhandled.
        if (position >= 0 && holder.adapter.listener != null) {
            TreeNode<String, Connection> item = holder.adapter.getItem(position);
            if (!item.isParent()) {
                ConnectionListAdapter.ConnectionListener cl = holder.adapter.listener;
                Connection conn = item.asChild2().data;
                ConnectionsFragment common = (ConnectionsFragment) cl;
                if (common.connectionsAdapter.isNearbyPosition(holder.getBindingAdapterPosition())) {
                    FragmentManager manager1 = common.hostActivity.getSupportFragmentManager();
                    CreateConnectionDialog cdg = new CreateConnectionDialog();
                    Bundle cbg = new Bundle();
                    cbg.putParcelable("connection", conn);
                    cdg.setArguments(cbg);
                    cdg.show(manager1, "create_connection");
                    // Consumed, so the tap that ends the press does not open the dialog again.
                    return true;
                } else if (FileApp.isTelevision()) {
                    common.onConnectionOptionsMenuRequested(view, conn);
                    return true;
                }
            }
        }
        return false;
    }
}
