/*
 * Handles taps on a connection row: action 0 is the row itself and any other action is the row's
 * popup button. Both paths resolve the holder's current adapter position to a connection, ignore
 * group headers, stale positions and an adapter without a listener, and treat the listener as a
 * ConnectionsFragment. A row tap on a nearby item opens the create-connection dialog prefilled
 * with that connection, and a tap on a saved one opens its root in DocumentsActivity; the popup
 * button shows the options menu for saved connections only.
 */
package app.ui.actions;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.folder.ConnectionsFragment;
import app.folder.CreateConnectionDialog;
import com.velvonor.file.explorer.DocumentsActivity;
import network.Connection;
import tree.TreeNode;

public final class ConnectionClickListener
        implements View.OnClickListener {

    public final int action;
    public final ConnectionListAdapter.ConnectionViewHolder holder;

    public ConnectionClickListener(ConnectionListAdapter.ConnectionViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }


    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                final ConnectionListAdapter.ConnectionViewHolder holder = this.holder;
                int position = holder.getBindingAdapterPosition();
                // getBindingAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder
                // is unbound or being removed, so the tap is dropped then.
                if (position >= 0 && holder.adapter.listener != null) {
                    TreeNode<String, Connection> item = holder.adapter.getItem(position);
                    if (!item.isParent()) {

                        ConnectionListAdapter.ConnectionListener cl = holder.adapter.listener;
                        Connection conn = item.asChild2().data;
                        // Assumes the registered listener is a ConnectionsFragment; any other
                        // implementation fails here with ClassCastException.
                        ConnectionsFragment common = (ConnectionsFragment) cl;
                        if (common.connectionsAdapter.isNearbyPosition(holder.getBindingAdapterPosition())) {
                            FragmentManager manager = common.hostActivity.getSupportFragmentManager();
                            CreateConnectionDialog cdg = new CreateConnectionDialog();
                            Bundle cbg = new Bundle();
                            // The dialog receives the scanned connection under the key
                            // "connection"; "create_connection" is its fragment tag.
                            cbg.putParcelable("connection", conn);
                            cdg.setArguments(cbg);
                            cdg.show(manager, "create_connection");
                        } else {
                            DocumentsActivity activity = (DocumentsActivity) common.requireActivity();
                            activity.openRoot(activity.roots.getRootForConnection(conn), true);
                        }

                    }
                }
                break;
            }
            default: {
                final ConnectionListAdapter.ConnectionViewHolder holder = this.holder;
                int position = holder.getBindingAdapterPosition();
                if (position >= 0 && holder.adapter.listener != null) {
                    TreeNode<String, Connection> item = holder.adapter.getItem(position);
                    if (!item.isParent()) {

                        ConnectionListAdapter.ConnectionListener cl = holder.adapter.listener;
                        Connection conn = item.asChild2().data;
                        ConnectionsFragment common = (ConnectionsFragment) cl;
                        // Nearby entries get no options menu; only saved connections reach it,
                        // anchored at the popup button.
                        if (!common.connectionsAdapter.isNearbyPosition(holder.getBindingAdapterPosition())) {
                            common.onConnectionOptionsMenuRequested(holder.popupButton, conn);
                        }

                    }
                }
                break;
            }
        }
    }
}
