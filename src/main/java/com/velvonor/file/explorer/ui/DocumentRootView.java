package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The main screen's content root. Views such as the bottom tools panel are added to it; when a
 * sliding panel shows or hides, the content is laid out again around it.
 */
public class DocumentRootView extends FrameLayout {

    public DocumentRootView(Context context) {
        super(context);
    }

    public DocumentRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onSlideVisibilityChanged() {
        requestLayout();
    }
}
