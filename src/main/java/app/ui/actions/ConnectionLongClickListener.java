package app.ui.actions;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.c0_2;

import app.folder.ConnectionsFragment;
import app.folder.CreateConnectionDialog;
import com.velvonor.file.explorer.FileApp;
import network.Connection;
import tree.TreeNode;

/**
 * Long press: nearby rows open the create dialog, saved rows open the menu only on television.
 */
public final class ConnectionLongClickListener
        implements View.OnLongClickListener {

    public final ConnectionListAdapter.ConnectionViewHolder holder;

    public ConnectionLongClickListener(ConnectionListAdapter.ConnectionViewHolder holder) {
        this.holder = holder;
    }


    @Override
    public final boolean onLongClick(View view) {
        final ConnectionListAdapter.ConnectionViewHolder holder = this.holder;
        int position = holder.f();
        if (position >= 0 && holder.adapter.listener != null) {
            TreeNode<String, Connection> item = holder.adapter.getItem(position);
            if (!item.isParent()) {
                ConnectionListAdapter.ConnectionListener cl = holder.adapter.listener;
                Connection conn = item.asChild().data;
                ConnectionsFragment common = (ConnectionsFragment) cl;
                // Position and listener rules match the row click: negative positions, headers and
                // a missing listener are skipped.
                if (common.adapter2.isNearbyPosition(holder.f())) {
                    c0_2 manager1 = common.hostActivity.t();
                    CreateConnectionDialog cdg = new CreateConnectionDialog();
                    Bundle cbg = new Bundle();
                    cbg.putParcelable("connection", conn);
                    cdg.G0(cbg);
                    cdg.V0(manager1, "create_connection");
                } else if (FileApp.isTelevision()) {
                    common.showConnectionMenu(view, conn);
                }
            }
        }
        // Always returns false, so the long press is never consumed.
        return false;
    }
}
