/*
 * A plain holder of thirteen views of the file picker's dialog layout. The constructor stores each
 * argument in one final field and does nothing else: it creates, inflates and looks up no views,
 * so whoever builds it must pass views already found in that layout.
 */
package com.google.android.gms.internal.consent_sdk;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvonor.file.explorer.ui.addressbar.PathIndicatorView;

/**
 * The project's own view binding of R.layout.dialog_file_chooser, under the name the file picker
 * (FileChooserActivity) gives it: b is the root, c the breadcrumb, f the root icon, h the list and
 * j the root selector.
 */
public final class a0_2 {
    public final FrameLayout b;
    public final PathIndicatorView c;
    /**
     * back, f and sort are all ImageViews, so their arguments can be swapped without any error.
     */
    public final ImageView back;
    public final TextView empty;
    public final EditText fileNameInput;
    public final ImageView f;
    public final ProgressBar progressbar;
    public final RecyclerView h;
    public final SwipeRefreshLayout refreshLayout;
    /**
     * j and saveLayout share the LinearLayout type, so a wrong argument order is caught only at
     * run time, on screen.
     */
    public final LinearLayout j;
    public final LinearLayout saveLayout;
    public final View saveShadow;
    public final ImageView sort;

    /**
     * The arguments come in the order the fields are declared. Since several share a type, keep
     * that order when adding or removing a view.
     */
    public a0_2(FrameLayout root, PathIndicatorView addressbar, ImageView back, TextView empty,
                EditText fileNameInput, ImageView iconRoot, ProgressBar progressbar, RecyclerView recyclerview,
                SwipeRefreshLayout refreshLayout, LinearLayout rootSelector, LinearLayout saveLayout,
                View saveShadow, ImageView sort) {
        this.b = root;
        this.c = addressbar;
        this.back = back;
        this.empty = empty;
        this.fileNameInput = fileNameInput;
        this.f = iconRoot;
        this.progressbar = progressbar;
        this.h = recyclerview;
        this.refreshLayout = refreshLayout;
        this.j = rootSelector;
        this.saveLayout = saveLayout;
        this.saveShadow = saveShadow;
        this.sort = sort;
    }
}
