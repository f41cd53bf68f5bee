/*
 * Handles the popup menu of one queue row. Delete looks up the row's media item by adapter
 * position and asks the remote media client to remove it by item id. Delete is reported handled
 * even when the item or the client is missing, and other menu ids return false.
 */
package app.folder;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import app.cast.CastHelper;

import com.velvonor.file.explorer.R;

public class QueueItemMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final QueueFragment fragment;
    public final int position;

    public QueueItemMenuListener(QueueFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final QueueFragment fragment = this.fragment;
        final int position = this.position;
        // The item is fetched before the menu id is checked; a null item is allowed and only skips
        // the removal.
        MediaQueueItem mediaItem = fragment.queueAdapter.getItem(position);
        final int itemId = item.getItemId();
        if (itemId == R.id.action_delete) {
            if (mediaItem != null) {
                CastHelper queue = fragment.queue;
                int mediaItemId = mediaItem.getItemId();
                RemoteMediaClient remoteMediaClient = queue.getRemoteMediaClient();
                if (remoteMediaClient != null) {
                    remoteMediaClient.queueRemoveItem(mediaItemId, null);
                }
            }
            return true;
        }
        return false;
    }
}
