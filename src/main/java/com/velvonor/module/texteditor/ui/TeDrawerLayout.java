/*
 * Drawer layout that, once its children are inflated, keeps references to the content container
 * and the menu list and installs a window-insets listener on itself.
 */
package com.velvonor.module.texteditor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velvonor.file.explorer.R;

import java.util.WeakHashMap;

import unnamed.ViewTags;
import unnamed.BaseDrawerLayout;
import unnamed.WindowInsetsHelper;
import unnamed.ComponentCallback;

public final class TeDrawerLayout extends BaseDrawerLayout {

    public View contentContainer;

    public View menuRecyclerView;

    public TeDrawerLayout(Context context) {
        this(context, null, 6);
    }

    public TeDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 4);
    }

    // Bit 2 of defaultsMask drops attrs in favour of the default.
    public TeDrawerLayout(Context context, AttributeSet attrs, int defaultsMask) {
        super(context, (defaultsMask & 2) != 0 ? null : attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Asks for a fresh insets dispatch; it arrives on a later pass, by which time the listener
        // set below is in place.
        requestApplyInsets();
        // Both lookups give null when the inflated layout has no view with that id, and the fields
        // stay null until this method runs.
        View viewFindViewById = findViewById(R.id.content_container);
        this.contentContainer = viewFindViewById;
        View viewFindViewById2 = findViewById(R.id.menuRecyclerView);
        this.menuRecyclerView = viewFindViewById2;
        ComponentCallback insetsListener = new ComponentCallback(26, this);
        WeakHashMap tags = ViewTags.tagMap;
        WindowInsetsHelper.setInsetsListener(this, insetsListener);
    }
}
