/*
 * Grid layout manager that reports it cannot scroll vertically, so the bookmark grid never scrolls
 * on its own.
 */
package com.velvonor.file.explorer.home.viewholder;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public final class BookMarkGridLayoutManager extends GridLayoutManager {

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    public BookMarkGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
