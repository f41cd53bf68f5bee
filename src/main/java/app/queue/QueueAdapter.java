/*
 * Shows a cast media queue as a list whose rows read their item straight from the queue by index,
 * so the adapter keeps no copy of its own. The constructor registers a queue callback that
 * refreshes the whole list when the queue changes or reloads. Each row's menu button opens a popup
 * whose click listener is built from the fragment in listener and the row's current position. No
 * popup appears until listener is set.
 */
package app.queue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.MediaQueue;
import com.velvonor.file.explorer.R;

import app.fileutil.IconLoader;
import app.folder.QueueFragment;
import app.folder.QueueItemMenuListener;

/**
 * The rows of the cast queue: title, subtitle, icon and a menu to remove the item. The list
 * follows the queue's changes.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.Holder> {
    public final MediaQueue mediaQueue;
    public final IconLoader iconLoader;
    public QueueFragment listener;

    public QueueAdapter(MediaQueue mediaQueue, IconLoader iconLoader) {
        this.mediaQueue = mediaQueue;
        this.iconLoader = iconLoader;
        // Only these two queue events are overridden, and each one redraws every row rather than
        // only the changed ones.
        mediaQueue.registerCallback(new MediaQueue.Callback() {
            @Override
            public void mediaQueueChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void itemsReloaded() {
                notifyDataSetChanged();
            }
        });
    }

    public MediaQueueItem getItem(int position) {
        return mediaQueue.getItemAtIndex(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queue, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MediaQueueItem item = getItem(position);
        // A missing item, media or metadata sets title and summary to null, which clears the text,
        // and the icon falls back to the generic document drawable.
        MediaInfo media = item != null ? item.getMedia() : null;
        MediaMetadata metadata = media != null ? media.getMetadata() : null;
        holder.title.setText(metadata != null ? metadata.getString(MediaMetadata.KEY_TITLE) : null);
        holder.summary.setText(metadata != null ? metadata.getString(MediaMetadata.KEY_SUBTITLE) : null);
        iconLoader.load(holder.icon, media != null ? media.getContentId() : null, R.drawable.ic_doc_generic);
        holder.menu.setOnClickListener(v -> {
            if (listener == null) return;
            PopupMenu popup = new PopupMenu(v.getContext(), v);
            popup.inflate(R.menu.queue_item);
            // The position is read when the menu opens, not captured at bind time, so it stays
            // right after rows move. It is -1 (NO_POSITION) if the row has already left the
            // adapter.
            popup.setOnMenuItemClickListener(new QueueItemMenuListener(listener, holder.getBindingAdapterPosition()));
            popup.show();
        });
    }

    @Override
    public int getItemCount() {
        return mediaQueue.getItemCount();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView summary;
        final View menu;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            summary = itemView.findViewById(R.id.summary);
            menu = itemView.findViewById(R.id.button_popup);
        }
    }
}
