package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds a dialog's custom content.
 */
public class CommonFrameLayout extends FrameLayout {
    public CommonFrameLayout(Context context) {
        super(context);
    }

    public CommonFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
