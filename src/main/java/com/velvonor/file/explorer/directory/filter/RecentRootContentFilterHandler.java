/*
 * Offers a category filter for the recents root: accepts matches only roots whose isRecentsRoot is
 * true, and showFilterDialog lists the recent_type labels in a dialog whose taps go to
 * RecentTypeSelectListener.
 */
package com.velvonor.file.explorer.directory.filter;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import callbacks.FilterCallback;

import com.velvonor.file.explorer.R;

import dialogs.RecentTypeSelectListener;

import model.DisplayState;
import model.RootInfo;

public class RecentRootContentFilterHandler implements RootContentFilter {
    @Override
    public final boolean accepts(RootInfo root) {
        return root.isRecentsRoot();
    }

    @Override
    public final void showFilterDialog(Context context, RootInfo root, DisplayState state, FilterCallback callback) {
        String[] values = context.getResources().getStringArray(R.array.recent_type);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.categories);
        // The listener gets the same label array the dialog shows, plus state and callback, but
        // not the root.
        builder.setItems(values, new RecentTypeSelectListener(state, values, callback));
        builder.setNegativeButton(R.string.cancel, null).show();
    }
}
