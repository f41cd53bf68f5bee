/*
 * When a RecyclerView row is recycled, its thumbnail is cleared through the fragment's thumbnail
 * loader and any ItemTag stored on its size view is cancelled.
 */
package app.folder;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.selection.ItemTag;

import com.velvonor.file.explorer.R;

import java.util.Objects;

public final class ThumbnailRecycler implements RecyclerView.RecyclerListener {
    public final FileListFragment owner;

    @Override // androidx.recyclerview.widget.RecyclerView.RecyclerListener
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        FileListFragment fileListFragment = this.owner;
        Objects.requireNonNull(fileListFragment);
        // Rows without an icon_thumb or size view skip that step, so layouts lacking either view
        // are handled.
        ImageView imageView = (ImageView) viewHolder.itemView.findViewById(R.id.icon_thumb);
        if (imageView != null) {
            fileListFragment.thumbnailLoader.clear(imageView);
        }
        TextView textView = (TextView) viewHolder.itemView.findViewById(R.id.size);
        if (textView != null) {
            // The tag is cast to ItemTag, so any other tag type on that view would throw
            // ClassCastException.
            ItemTag itemTag = (ItemTag) textView.getTag();
            if (itemTag != null) {
                // cancel() never returns normally
                itemTag.cancel();
                throw null;
            }
        }
    }

    public ThumbnailRecycler(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }
}
