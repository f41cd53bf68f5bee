/*
 * Feeds a RecyclerView with two stacked sections: saved connections grouped under ftp, smb and
 * webdav headers, followed by nearby items that start with a scanning header. Positions below
 * connections.size() index the saved list and the rest index nearbyItems, and getItemViewType,
 * getItem and isNearbyPosition all use that same split. Headers bind a title, connection rows bind
 * name, summary and a type-coloured icon, and the click listeners the holders attach read the
 * adapter's listener field to act on a row.
 */
package app.ui.actions;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import network.Connection;
import tree.ChildData;
import tree.ParentData;
import tree.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConnectionListAdapter extends RecyclerView.Adapter {

    public final LayoutInflater inflater;
    /**
     * Fixed first entry of nearbyItems; its label comes from string resources and it renders with
     * the scanned-group layout.
     */
    public final ParentData<String, Connection> scanningItem;
    public final List<TreeNode<String, Connection>> connections = new ArrayList<>();
    public final List<TreeNode<String, Connection>> nearbyItems = new ArrayList<>();

    /**
     * Read by the row click listeners, which cast it to ConnectionsFragment; while null, taps and
     * long presses on rows do nothing.
     */
    public ConnectionListener listener;

    /**
     * Source of saved connections for reloadConnections; null means no rows beyond the three
     * headers.
     */
    public Cursor cursor = null;

    public ConnectionListAdapter(Context context, Cursor cursor) {
        this.inflater = LayoutInflater.from(context);
        this.scanningItem = new ParentData<>(context.getString(R.string.connections_scanning_nearby));
        this.nearbyItems.add(scanningItem);
        // The cursor field is still null here, so this first load yields only the ftp, smb and
        // webdav headers.
        reloadConnections();
    }

    @Override
    public int getItemCount() {
        return connections.size() + nearbyItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with connections [ftp, c1, smb, webdav] and nearby [scanning, n1], position 1
        // is type 2, position 4 is type 3 and position 5 is type 4.
        if (position < connections.size()) {
            return connections.get(position).isParent() ? 1 : 2;
        }
        int nearbyPosition = position - connections.size();
        if (nearbyPosition == 0) {
            return 3;
        } else {
            return 4;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder base = (BaseViewHolder) holder;
        base.bind(getItem(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case 1:
                holder = new GroupViewHolder(inflater.inflate(R.layout.item_connection_group, parent, false));
                break;
            case 2:
                holder = new ConnectionViewHolder(inflater.inflate(R.layout.item_connection_list, parent, false));
                break;
            case 3:
                holder = new GroupViewHolder(inflater.inflate(R.layout.item_connection_group_scanned, parent, false));
                break;
            case 4:
                holder = new ScannedViewHolder(inflater.inflate(R.layout.item_connection_list, parent, false));
                break;
            default:
                throw new IllegalArgumentException("unknown viewType " + viewType);
        }
        return holder;
    }

    public final TreeNode<String, Connection> getItem(int position) {
        // Uses the same split as getItemViewType; a position at or past getItemCount throws
        // IndexOutOfBoundsException from the list.
        if (position >= connections.size()) {
            return nearbyItems.get(position - connections.size());
        } else {
            return connections.get(position);
        }
    }

    public boolean isNearbyPosition(int position) {
        return position >= connections.size();
    }

    /**
     * Rebuilds the saved section from the cursor in fixed group order ftp, smb, webdav; each
     * header is added even when its group has no rows. Scheme ftps files under the ftp header, a
     * null scheme throws NullPointerException and any other unknown scheme
     * IllegalArgumentException, leaving connections empty since it was cleared first. The method
     * does not notify RecyclerView of the change.
     */
    public final void reloadConnections() {
        connections.clear();

        ArrayList<TreeNode<String, Connection>> ftp_list;
        ParentData<String, Connection> ftp_parent = null;
        ftp_parent = new ParentData<>("ftp");
        ftp_list = new ArrayList<>();
        ftp_list.add(ftp_parent);

        ArrayList<TreeNode<String, Connection>> smb_list;
        ParentData<String, Connection> smb_parent = null;
        smb_parent = new ParentData<>("smb");
        smb_list = new ArrayList<>();
        smb_list.add(smb_parent);

        ArrayList<TreeNode<String, Connection>> webdav_list;
        ParentData<String, Connection> webdav_parent = null;
        webdav_parent = new ParentData<>("webdav");
        webdav_list = new ArrayList<>();
        webdav_list.add(webdav_parent);

        // moveToFirst returns false for an empty cursor, so the do-while body never runs on zero
        // rows.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Connection conn = Connection.fromCursor(cursor);
                switch (Objects.requireNonNull(conn.scheme)) {
                    case "ftp":
                    case "ftps":
                        ftp_list.add(new ChildData<>(conn, ftp_parent));
                        break;
                    case "smb":
                        smb_list.add(new ChildData<>(conn, smb_parent));
                        break;
                    case "webdav":
                        webdav_list.add(new ChildData<>(conn, webdav_parent));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown scheme: " + conn.scheme);
                }
            } while (cursor.moveToNext());
        }

        connections.addAll(ftp_list);
        connections.addAll(smb_list);
        connections.addAll(webdav_list);
    }

    public interface ConnectionListener {
    }

    public class ConnectionViewHolder extends BaseViewHolder {
        /**
         * The outer adapter, read by the click listeners to look up the item and the listener.
         */
        final ConnectionListAdapter adapter;

        public final ImageView iconView;

        public final View iconBackground;
        public final TextView nameView;
        public final TextView summaryView;
        public final View popupButton;

        public ConnectionViewHolder(View itemView) {
            super(itemView);
            this.adapter = ConnectionListAdapter.this;
            // Action 0 routes taps on the whole row; action 1 below is the popup button.
            itemView.setOnClickListener(new ConnectionClickListener(this, 0));
            itemView.setOnLongClickListener(new ConnectionLongClickListener(this));


            this.iconView = itemView.findViewById(R.id.icon_mime);
            this.iconBackground = itemView.findViewById(R.id.icon_mime_background);
            this.nameView = itemView.findViewById(android.R.id.title);
            this.summaryView = itemView.findViewById(android.R.id.summary);
            this.popupButton = itemView.findViewById(R.id.button_popup);
            // On television the popup button is hidden but keeps its layout space, and a long
            // press opens the options menu instead.
            this.popupButton.setVisibility(FileApp.isTelevision() ? View.INVISIBLE : View.VISIBLE);
            this.popupButton.setOnClickListener(new ConnectionClickListener(this, 1));
        }

        @Override
        public void bind(TreeNode<String, Connection> item) {
            // Only connection rows, types 2 and 4, are bound through this holder.
            Connection conn = item.asChild2().data;
            nameView.setText(conn.name);
            summaryView.setText(conn.getSummary());
            iconBackground.setVisibility(View.VISIBLE);
            Context context = FileApp.instance;
            String type = conn.type;
            // Types other than "server" and "client" fall back to the server look
            iconBackground.setBackgroundColor("server".equals(type) ? ContextCompat.getColor(context, R.color.item_connection_server)
                    : "client".equals(type) ? ContextCompat.getColor(context, R.color.item_connection_client)
                    : ContextCompat.getColor(context, R.color.item_connection_server));
            // A client connection gets the network icon; server and every other type get the
            // server icon, matching the background colour above.
            Drawable drawable;
            if ("server".equals(type)) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_connection_server);
            } else if ("client".equals(type)) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_connection_network);
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_connection_server);
            }
            iconView.setImageDrawable(drawable);
        }
    }


    public class GroupViewHolder extends BaseViewHolder {

        public TextView titleView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text);
        }

        @Override
        public void bind(TreeNode<String, Connection> item) {
            ParentData<String, Connection> data = item.asParent2();
            // The header text is the parent's data string, for example "ftp" or the scanning
            // label.
            titleView.setText(data.data);
        }
    }

    public class ScannedViewHolder extends ConnectionViewHolder {

        public ScannedViewHolder(View itemView) {
            super(itemView);
            // Runs after the super constructor wired the popup, undoing it so nearby rows show no
            // options button; row tap and long press stay active.
            popupButton.setVisibility(View.INVISIBLE);
            popupButton.setOnClickListener(null);
        }
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }


        public abstract void bind(TreeNode<String, Connection> item);

        /**
         * True when the row right after this one is a group header, false on the last row.
         * Example: rows [ftp, c1, smb], a holder at 1 checks position 2, a header, so true.
         */
        public boolean isNextConnected() {
            final int nextPos = getBindingAdapterPosition() + 1;
            if (nextPos < getItemCount()) {
                TreeNode<String, Connection> item = getItem(nextPos);
                return item.isParent();
            } else {
                return false;
            }
        }
    }
}
