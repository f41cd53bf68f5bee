package com.google.android.gms.internal.cast;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import recycler.ChoiceHelper;

/**
 * The project's own multiple-choice helper of the file picker (FileChooserActivity names it so):
 * any number of checked rows. b is the list's adapter, c the checked positions.
 */
public class c2_2 extends ChoiceHelper {
    public RecyclerView.Adapter<?> b;
    public SparseBooleanArray c = new SparseBooleanArray();

    @Override
    public SparseBooleanArray getCheckedItems() {
        return c;
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        return b;
    }

    @Override
    protected void putChecked(int position, boolean checked) {
        if (checked) {
            c.put(position, true);
        } else {
            c.delete(position);
        }
    }
}
