/*
 * Offers a category filter for document roots. accepts claims only roots whose isDocumentsRoot is
 * true. showFilterDialog then lists the docs_type labels and passes the tapped index to
 * DocumentTypeSelectListener, along with the root, display state and callback.
 */
package com.velvonor.file.explorer.directory.filter;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import callbacks.FilterCallback;

import com.velvonor.file.explorer.R;

import model.DisplayState;
import model.RootInfo;

public class DocumentRootContentFilterHandler implements RootContentFilter {
    @Override
    public final boolean accepts(RootInfo root) {
        return root.isDocumentsRoot();
    }

    @Override
    public final void showFilterDialog(Context context, RootInfo root, DisplayState state, FilterCallback callback) {
        final String[] values = context.getResources().getStringArray(R.array.docs_type);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.categories);
        builder.setItems(values, new DocumentTypeSelectListener(root, state, callback));
        // A null listener on Cancel only dismisses the dialog, so state and callback stay
        // untouched.
        builder.setNegativeButton(R.string.cancel, null).show();
    }
}
