package app.folder;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the fragment and passes the drag and swipe flags to the superclass unchanged. A swiped
 * row's status leaves the list; row 0 is the adapter's header and is never swiped.
 */
public class TransferSwipeCallback extends ItemTouchHelper.SimpleCallback {
    public final TransferFragment fragment;

    public TransferSwipeCallback(TransferFragment fragment, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.fragment = fragment;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return viewHolder.getBindingAdapterPosition() <= 0 ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getBindingAdapterPosition();
        if (position <= 0) return;
        // Adapter rows are one past the list index, as in TransferFragment's receiver.
        fragment.adapter3.items.remove(position - 1);
        fragment.adapter3.notifyItemRemoved(position);
        fragment.updateEmptyView();
    }
}
