package app.selection;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.ui.ToolbarActionModeContainer;

import app.callbacks.ActionDispatcher;
import app.toolbar.ActionModeCallback;
import app.toolbar.BottomToolsController;
import app.ui.BaseActivity;
import app.ui.RecyclerContentFragment;
import androidx.appcompat.view.ActionMode;
import androidx.collection.LongSparseArray;
import views.AnimatorUpdateListener;

import java.util.Objects;

/**
 * Tracks selections in a RecyclerView.
 */
public class SelectionTracker {
    /**
     * Holds the current mode object only while one is shown. It stays null when
     * FileApp.skipActionMode is set or when no callbackWrapper exists.
     */
    public final DocumentsActivity activity;
    public final RecyclerView.Adapter<?> adapter;
    public SparseBooleanArray selectedItems;
    public LongSparseArray<Integer> stableIds;
    public int selectedCount = 0;
    public ActionMode actionMode;
    public ActionCallbackWrapper callbackWrapper;

    /**
     * Encapsulates the context action bar selection callback.
     */
    public interface SelectionCallback extends ActionMode.Callback {
        /**
         * Notifies listener when item selection changes.
         *
         * @param mode A mode object.
         * @param item int index in adapter.
         * @param id long item id reported by the adapter.
         *
         * @param checked boolean
         */
        void onItemStateChanged(ActionMode mode, int item, long id, boolean checked);
    }

    /**
     * Wraps a callback to perform instance tasks on callbacks (like cleaning up instance
     * members at appropriate times).
     */
    public class ActionCallbackWrapper implements SelectionCallback {
        public SelectionCallback callback;

        @Override
        public void onItemStateChanged(
                ActionMode mode, int item, long id, boolean checked) {
            callback.onItemStateChanged(mode, item, id, checked);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return callback.onActionItemClicked(mode, item);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return callback.onCreateActionMode(mode, menu);
        }

        /**
         * Order matters here. actionMode is nulled before clearSelection so clearSelection does
         * not call finish() on the mode that is already being torn down.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            callback.onDestroyActionMode(mode);
            actionMode = null;
            // Clear selections when leaving action mode.
            clearSelection();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return callback.onPrepareActionMode(mode, menu);
        }
    }

    public SelectionTracker(DocumentsActivity activity, RecyclerView.Adapter<?> adapter) {
        this.activity = activity;
        this.adapter = adapter;
        final AdapterChangeObserver dataObserver = new AdapterChangeObserver();
        adapter.registerAdapterDataObserver(dataObserver);
        this.selectedItems = new SparseBooleanArray(0);
        // stableIds exists only when the adapter has stable ids, so every use of it below checks for null
        // first.
        if (adapter.hasStableIds()) {
            this.stableIds = new LongSparseArray<>(0);
        }
    }

    /**
     * No-op when nothing is selected. selectedCount > 0 implies selectedItems has at least one
     * key, so keyAt(0) is in range.
     */
    public void clearSelection() {
        if (selectedCount > 0) {
            // SparseBooleanArray keeps keys in ascending order, so first..last spans every stored
            // position. For keys 3, 7 and 12 the range starts at 3 with a count of 10. The keys
            // must be read before clear() empties the array.
            int first = selectedItems.keyAt(0);
            int last = selectedItems.keyAt(selectedItems.size() - 1);

            selectedItems.clear();
            if (stableIds != null) {
                stableIds.clear();
            }

            selectedCount = 0;
            adapter.notifyItemRangeChanged(first, last - first + 1, null);

            if (actionMode != null) {
                actionMode.finish();
            }
        }
        if (FileApp.skipActionMode) {
            activity.getCurrentRootInfo();
            activity.getCurrentDocument();
        }
    }

    /**
     * Re-derives the selection after the adapter data changed. It is called for every notification
     * the observer receives.
     */
    public void refreshSelection() {
        if (selectedCount == 0) {
            return;
        }

        final int itemCount = adapter.getItemCount();
        boolean notifyListener = false;

        if (itemCount == 0) {
            // There are no items present, clear any cached selection state.
            selectedItems.clear();
            if (stableIds != null) {
                stableIds.clear();
            }
            selectedCount = 0;
            notifyListener = true;
        } else if (stableIds != null) {
            // The search window is [max(0, position - 20), min(position + 20, itemCount)), end
            // exclusive. For position 5 and 100 items it scans 0 to 24. An item that moved farther
            // than this is treated as deleted.
            final int DELTA = 20;
            selectedItems.clear();
            for (int i = 0; i < stableIds.size(); i++) {
                long stableId = stableIds.keyAt(i);
                int position = stableIds.valueAt(i);
                if (position < itemCount && stableId == adapter.getItemId(position)) {
                    selectedItems.put(position, true);
                    continue;
                }

                // stable IDs ensures all items have one-to-one mapping between
                // the stableId and position but it's expensive to scan entire
                // list each time. assume a fixed delta (20) and only scan  +/- DELTA
                boolean found = false;
                for (int j = Math.max(0, position - DELTA), n = Math.min(position + DELTA, itemCount);
                     j < n; ++j) {
                    if (stableId == adapter.getItemId(j)) {
                        selectedItems.put(j, true);
                        // update position.
                        stableIds.setValueAt(i, j);
                        found = true;
                        break;
                    }
                }

                // selectedItems was cleared and rebuilt above, so selectedCount only drops for ids
                // that were not found again.
                if (!found) {
                    // item was deleted, so remove it from selection list
                    stableIds.remove(stableId);
                    // The index steps back so that index i is read again on the next pass. This
                    // holds only while remove(stableId) shrinks stableIds by one entry at i.
                    i--;
                    selectedCount--;
                    notifyListener = true;
                    if (actionMode != null && callbackWrapper != null) {
                        callbackWrapper.callback.onItemStateChanged(
                                actionMode, position, stableId, false);
                    }
                }
            }
        } else {
            // keys within selection list are always in increasing order.
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                int key = selectedItems.keyAt(i);
                if (key >= itemCount) {
                    // item was deleted
                    if (selectedItems.valueAt(i)) {
                        selectedCount--;
                        notifyListener = true;
                    }

                    selectedItems.delete(key);
                }
            }
        }

        // The listener is reached only when this refresh changed the count. An emptied selection
        // goes through finish(), the same as in setSelected.
        if (notifyListener && actionMode != null) {
            if (selectedCount == 0) {
                actionMode.finish();
            } else {
                actionMode.invalidate();
            }
        }
    }

    /**
     * Returns true if the item at the specified position is selected.
     *
     * @param position Position to check.
     * @return true if position is selected.
     */
    public boolean isSelected(int position) {
        return selectedItems.get(position);
    }

    /**
     * Applies a {@code selected} state to an item at {@code position}.
     *
     * @param position Item position to select.
     * @param selected True to select, false to deselect.
     * @param notify True to notify the adapter that the item changed.
     */
    public void setSelected(int position, boolean selected, boolean notify) {
        // Starting the mode first means actionMode is already set when onItemStateChanged is
        // reached for the first selection.
        if (selected) {
            startActionMode();
        }

        // A position never stored reads as false, so deselecting an unknown position counts as no
        // change.
        boolean changed = (selectedItems.get(position) != selected);
        selectedItems.put(position, selected);

        if (changed) {
            long stableId = adapter.getItemId(position);
            if (stableIds != null) {
                if (selected) {
                    stableIds.put(stableId, position);
                } else {
                    stableIds.remove(stableId);
                }
            }

            if (selected) {
                selectedCount++;
            } else {
                selectedCount--;
            }

            if (notify) {
                adapter.notifyItemRangeChanged(position, 1, null);
            }

            if (actionMode != null) {
                // Within this class, actionMode is only assigned after startActionMode has checked
                // that callbackWrapper is non-null.
                callbackWrapper.callback.onItemStateChanged(actionMode, position, stableId, selected);
                if (selectedCount == 0) {
                    actionMode.finish();
                }
            }
            if (FileApp.skipActionMode && selectedCount == 0) {
                activity.getCurrentRootInfo();
                activity.getCurrentDocument();
            }
        }
    }

    private void startActionMode() {
        // With skipActionMode set, no mode is started and actionMode stays null. Selection is
        // still recorded and counted.
        if (FileApp.skipActionMode) {
            activity.getCurrentRootInfo();
            activity.getCurrentDocument();
            return;
        }

        if (actionMode != null || callbackWrapper == null) {
            return;
        }

        final BaseActivity activity = this.activity;
        Objects.requireNonNull(activity.backPressHandler);
        BottomToolsController controller = activity.backPressHandler;
        ActionMode bottomActionMode;
        // When the controller is already started, its existing mode is reused, so repeated
        // selections share one mode.
        if (controller.actionModeActive) {
            bottomActionMode = controller.callbackImpl;
        } else {
            // Show the bottom tools bar and the top action mode container.
            controller.actionModeActive = true;
            controller.callback = callbackWrapper;
            Menu menu = controller.toolbar.getMenu();
            // The menu is cleared before the callback fills it, so restarting does not duplicate
            // items.
            menu.clear();
            controller.callback.onCreateActionMode(controller.callbackImpl, menu);
            controller.prepareMenu(controller.callbackImpl, menu);
            controller.toolbar.setOnMenuItemClickListener(new ActionDispatcher(controller, callbackWrapper, 7));
            controller.toolbar.setVisibility(View.VISIBLE);
            controller.divider.setVisibility(View.VISIBLE);
            ToolbarActionModeContainer modeContainer = controller.actionModeContainer;
            ActionModeCallback containerCallback = new ActionModeCallback(controller);
            ToolbarActionModeContainer.ActionModeImpl containerMode;
            if (modeContainer.actionModeActive) {
                containerMode = modeContainer.actionMode;
            } else {
                modeContainer.actionModeActive = true;
                modeContainer.callback = containerCallback;
                Menu containerMenu = modeContainer.actionModeToolbar.getMenu();
                containerMenu.clear();
                ToolbarActionModeContainer.ActionModeImpl newMode =
                        modeContainer.actionMode = modeContainer.new ActionModeImpl();
                modeContainer.callback.onCreateActionMode(newMode, containerMenu);
                modeContainer.callback.onPrepareActionMode(modeContainer.actionMode, containerMenu);
                modeContainer.actionModeToolbar.setOnMenuItemClickListener(
                        item -> containerCallback.onActionItemClicked(modeContainer.actionMode, item));
                // The toolbar fades in from fully transparent to opaque over 200 ms.
                modeContainer.actionModeToolbar.setAlpha(0.0F);
                modeContainer.actionModeToolbar.setVisibility(View.VISIBLE);
                modeContainer.actionModeToolbar.animate().alpha(1.0F)
                        .setListener(null)
                        .setUpdateListener(new AnimatorUpdateListener(modeContainer, 1))
                        .setDuration(200L).start();
                containerMode = modeContainer.actionMode;
            }
            controller.actionMode = containerMode;
            bottomActionMode = controller.callbackImpl;
        }
        actionMode = bottomActionMode;
    }

    /**
     * RecyclerView.AdapterDataObserver that listens for changes to the underlying data so that
     * the selection can be updated accordingly.
     */
    public class AdapterChangeObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            refreshSelection();
        }

        @Override
        public void onItemRangeRemoved(int start, int itemCount) {
            refreshSelection();
        }

        @Override
        public void onItemRangeInserted(int start, int itemCount) {
            refreshSelection();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            refreshSelection();
        }
    }

    /**
     * An abstract implementation of RecyclerView.ViewHolder that supports item selection.
     */
    public static abstract class SelectionViewHolder extends RecyclerView.ViewHolder {
        public RecyclerContentFragment.TouchInterceptor.ItemClickListener clickListener;
        public SelectionTracker tracker;

        public SelectionViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection mode depends on selectedCount rather than actionMode, so toggling
                    // still works when skipActionMode is set. The adapter is not notified because
                    // updateCheckedState refreshes this view directly.
                    if (isInSelectionMode()) {
                        final int position = getBindingAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            boolean checked = !tracker.isSelected(position);
                            tracker.setSelected(position, checked, false);
                            updateCheckedState(position);
                        }
                    } else if (clickListener != null) {
                        clickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning false leaves the long press unconsumed. While already selecting,
                    // the click listener then toggles the item instead.
                    if (tracker == null || isInSelectionMode()) {
                        return false;
                    }

                    final int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        tracker.setSelected(position, true, false);
                        updateCheckedState(position);
                    }
                    // Returning true consumes the press so the click listener does not also fire.
                    return true;
                }
            });
        }

        public boolean isInSelectionMode() {
            return tracker != null && tracker.selectedCount > 0;
        }

        public void updateCheckedState(int position) {
            final boolean isSelected = tracker.isSelected(position);
            final View itemView = this.itemView;
            if (itemView instanceof Checkable) {
                ((Checkable) itemView).setChecked(isSelected);
            }
        }
    }

    public static class SavedState implements Parcelable {

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
        public SparseBooleanArray selectedItems;
        public LongSparseArray<Integer> stableIds;
        public int selectedCount;

        public SavedState() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order must match the Parcel constructor: count, selectedItems, id count,
            // then one id and position pair per entry.
            dest.writeInt(this.selectedCount);
            dest.writeSparseBooleanArray(this.selectedItems);
            // -1 marks the absence of stableIds. The reader then leaves stableIds null. With two
            // ids the output is 2, id, pos, id, pos.
            int numIds = stableIds != null ? stableIds.size() : -1;
            dest.writeInt(numIds);
            for (int i = 0; i < numIds; ++i) {
                dest.writeLong(stableIds.keyAt(i));
                dest.writeInt(stableIds.valueAt(i));
            }
        }

        public SavedState(Parcel in) {
            this.selectedCount = in.readInt();
            this.selectedItems = in.readSparseBooleanArray();
            int size = in.readInt();
            // A negative size means stableIds was absent when this state was written.
            if (size >= 0) {
                this.stableIds = new LongSparseArray<Integer>(size);
                for (int i = 0; i < size; ++i) {
                    long id = in.readLong();
                    int position = in.readInt();
                    stableIds.append(id, position);
                }
            }
        }
    }
}
