package app.ui.actions;

import android.view.View;

import com.velvonor.file.explorer.adapter.HomeAdapter;

/**
 * Long-click forwarder for [HomeAdapter.ItemHolder]; routes to
 * `HomeAdapter.OnItemClickListener.onItemLongClick(holder, view)` on the
 * outer adapter's listener.
 */
public final class HomeItemLongClickListener implements View.OnLongClickListener {
    public final HomeAdapter.ItemHolder holder;

    public HomeItemLongClickListener(HomeAdapter.ItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        HomeAdapter.ItemHolder h = this.holder;
        HomeAdapter.OnItemClickListener listener = h.outer.itemClickListener;
        // A handled long click is consumed, so the tap that ends it does not open the item too.
        if (listener != null) {
            listener.onItemLongClick(h, view);
            return true;
        }
        return false;
    }
}
