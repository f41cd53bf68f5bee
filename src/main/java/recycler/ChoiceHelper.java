package recycler;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The checked rows of a list, by position (only checked positions are kept). A change redraws the
 * rows it touches; with notify set it also tells the choice listener.
 */
public abstract class ChoiceHelper {

    public interface OnChoiceChangedListener {
        void onChoiceChanged();
    }

    public OnChoiceChangedListener choiceChangedListener;

    public abstract SparseBooleanArray getCheckedItems();

    public abstract RecyclerView.Adapter<?> getAdapter();

    /** Marks one position; single choice unmarks the one checked before. */
    protected abstract void putChecked(int position, boolean checked);

    public int getCheckedCount() {
        return getCheckedItems().size();
    }

    public boolean isItemChecked(int position) {
        return getCheckedItems().get(position);
    }

    /** A negative position (nothing saved) changes nothing. */
    public void setItemChecked(int position, boolean checked, boolean notify) {
        if (position < 0) return;
        putChecked(position, checked);
        RecyclerView.Adapter<?> adapter = getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
        if (notify && choiceChangedListener != null) choiceChangedListener.onChoiceChanged();
    }

    public void toggleItemChecked(int position) {
        setItemChecked(position, !isItemChecked(position), true);
    }

    public void clearChoices() {
        SparseBooleanArray checked = getCheckedItems();
        if (checked.size() == 0) return;
        checked.clear();
        RecyclerView.Adapter<?> adapter = getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
        if (choiceChangedListener != null) choiceChangedListener.onChoiceChanged();
    }

    public void setOnChoiceChangedListener(OnChoiceChangedListener listener) {
        choiceChangedListener = listener;
    }
}
