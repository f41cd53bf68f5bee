package app.ui.actions;

import android.view.View;

import com.velvonor.file.explorer.adapter.HomeAdapter;

/**
 * Long-click forwarder for [HomeAdapter.ItemHolder]; routes to
 * `HomeAdapter.OnItemClickListener.onItemLongClick(holder, view)` on the
 * outer adapter's listener and returns false, so the long click is not
 * consumed.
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
        if (listener != null) {
            listener.onItemLongClick(h, view);
        }
        // The method returns false even when a listener ran, so the long click is never consumed
        // here.
        return false;
    }
}
