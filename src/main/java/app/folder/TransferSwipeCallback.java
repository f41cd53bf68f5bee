package app.folder;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Holds the fragment and passes the drag and swipe flags to the superclass unchanged.
 */
public class TransferSwipeCallback extends ItemTouchHelper.g_2 {
    public final TransferFragment fragment;

    public TransferSwipeCallback(TransferFragment fragment, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.fragment = fragment;
    }
}
