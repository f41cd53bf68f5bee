/*
 * Keeps checked positions in a SparseBooleanArray that putChecked holds to at most one entry.
 * getCheckedItems and getAdapter hand that array and the adapter to the base ChoiceHelper.
 */
package choice;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import recycler.ChoiceHelper;

/** At most one checked row: checking a row unchecks the one before. */
public class SingleChoiceHelper extends ChoiceHelper {
    public final RecyclerView.Adapter<?> adapter;
    public final SparseBooleanArray checked = new SparseBooleanArray();

    public SingleChoiceHelper(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public SparseBooleanArray getCheckedItems() {
        // This returns the field itself, so changes made by callers alter the helper's state.
        return checked;
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    @Override
    protected void putChecked(int position, boolean isChecked) {
        // Clearing before the put means checking 2 and then 5 leaves only 5; unchecking a position
        // that isn't checked does nothing.
        if (isChecked) {
            checked.clear();
            checked.put(position, true);
        } else {
            checked.delete(position);
        }
    }
}
