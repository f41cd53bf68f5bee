/*
 * A text view for one breadcrumb segment that also stores its zero-based position, which
 * PathIndicatorView.setDocInfo updates on every path change.
 */
package com.velvonor.file.explorer.ui.addressbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PathItemView extends AppCompatTextView {
    public int index;

    public PathItemView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
