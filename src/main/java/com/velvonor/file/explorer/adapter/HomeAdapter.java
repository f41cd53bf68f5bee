/*
 * Binds a list of HomeItem to two kinds of holder, picked by each item's type. Storage cards show
 * used and total space and animate a usage bar with a Timer; every other type gets a plain tile.
 * setData replaces the whole list. A card's timer is cancelled when the card is rebound or
 * recycled, so only the item currently bound drives a bar. The click and long-click listeners are
 * built with the holder itself, and the storage card's action button is wired the same way.
 * WidthFixedLinearLayoutManager is a separate horizontal layout manager that forces one width on
 * each child.
 */
package com.velvonor.file.explorer.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.NumberProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.ui.actions.HomeItem;
import app.ui.actions.HomeItemLongClickListener;
import app.ui.actions.ProgressTimerTask;
import app.ui.actions.ViewActionClickListener;
import app.ui.actions.ViewClickDispatcher;
import model.RootInfo;

/**
 * The home page list: storage cards (HomeItem.TYPE_STORAGE) with a usage bar and an action
 * button, then tiles for the libraries, favorites, tools and connections.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ItemHolder> {
    public final Activity activity;
    public final ArrayList<HomeItem> items = new ArrayList<>();
    public OnItemClickListener itemClickListener;

    public HomeAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null list clears the adapter. The entries are copied into items, so later changes to data
     * are not seen until setData is called again.
     */
    public void setData(List<HomeItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is the view type, and onCreateViewHolder only tells TYPE_STORAGE
        // apart from everything else.
        return items.get(position).type;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == HomeItem.TYPE_STORAGE) {
            return new StorageHolder(inflater.inflate(R.layout.item_home_storage, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_home, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(ItemHolder holder) {
        // Recycling a card stops its timer, so an animation still running cannot keep writing into
        // a bar that is about to show another root.
        if (holder instanceof StorageHolder) {
            ((StorageHolder) holder).stopTimer();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ItemHolder holder, View view);

        void onItemLongClick(ItemHolder holder, View view);

        void onStorageActionClick(StorageHolder holder, HomeItem item);
    }

    /** A tile: tap opens the item, long press offers its actions. */
    public class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * The adapter reference that a storage card hands to its progress task.
         */
        public final HomeAdapter outer = HomeAdapter.this;
        public final ImageView icon;
        public final TextView title;
        public HomeItem item;

        public ItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            view.setOnClickListener(new ViewActionClickListener(this, 0));
            view.setOnLongClickListener(new HomeItemLongClickListener(this));
        }

        public void bind(HomeItem item) {
            this.item = item;
            RootInfo root = item.root;
            // A root with no icon resource (0) falls back to the folder icon.
            icon.setImageResource(root.icon != 0 ? root.icon : R.drawable.ic_root_folder);
            title.setText(root.title);
        }
    }

    /** A storage card: used and total space of the root, and a usage bar that fills up. */
    public class StorageHolder extends ItemHolder {
        public final TextView summary;
        public final NumberProgressBar progress;
        public final TextView action;
        public Timer timer;

        public StorageHolder(View view) {
            super(view);
            summary = view.findViewById(R.id.summary);
            progress = view.findViewById(R.id.progress);
            action = view.findViewById(R.id.action);
            action.setOnClickListener(new ViewClickDispatcher(this, 0));
        }

        @Override
        public void bind(HomeItem item) {
            super.bind(item);
            RootInfo root = item.root;
            long total = root.totalBytes;
            long free = root.availableBytes;
            // Roots that carry no sizes are measured on the file system.
            if (total <= 0 && root.path != null) {
                File file = new File(root.path);
                total = file.getTotalSpace();
                free = file.getUsableSpace();
            }
            // Negative free space is taken as 0, and used never drops below 0. Example: a total of
            // 64 GB and 16 GB free give 48 GB used; free space reported larger than the total
            // gives 0 used.
            long used = Math.max(0, total - Math.max(0, free));
            Context context = itemView.getContext();
            summary.setText(context.getString(R.string.storage_usage,
                    Formatter.formatFileSize(context, used), Formatter.formatFileSize(context, total)));
            // Any timer left from an earlier bind of this holder is cancelled before the bar is
            // reset to 0 of 100.
            stopTimer();
            progress.setMax(100);
            progress.setProgress(0);
            // With no known total the bar stays at 0 and no timer starts. Example: 48 GB used of
            // 64 GB gives a percent of 75.0; the task runs at once and then every 15 ms.
            if (total > 0) {
                double percent = used * 100.0 / total;
                timer = new Timer();
                timer.schedule(new ProgressTimerTask(outer, progress, percent, timer), 0, 15);
            }
        }

        public void stopTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /** A horizontal list whose children all get [fixedWidth]. */
    public static class WidthFixedLinearLayoutManager extends LinearLayoutManager {
        public int fixedWidth;

        public WidthFixedLinearLayoutManager(Context context, int fixedWidth) {
            super(context, RecyclerView.HORIZONTAL, false);
            this.fixedWidth = fixedWidth;
        }

        public void applyFixedWidth(RecyclerView.LayoutParams params) {
            if (fixedWidth > 0) {
                params.width = fixedWidth;
            }
        }

        @Override
        public boolean checkLayoutParams(RecyclerView.LayoutParams params) {
            applyFixedWidth(params);
            return super.checkLayoutParams(params);
        }
    }
}
