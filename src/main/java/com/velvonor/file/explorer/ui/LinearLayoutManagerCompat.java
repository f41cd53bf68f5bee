package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that survives a layout pass over an adapter that changed without telling
 * the list (RecyclerView's "Inconsistency detected" IndexOutOfBoundsException): the pass is
 * logged and dropped, and the next one lays out the new data.
 */
public class LinearLayoutManagerCompat extends LinearLayoutManager {

    public LinearLayoutManagerCompat(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("LinearLayoutManager", "Inconsistent adapter during layout", e);
        }
    }
}
