/*
 * A view inflated for each breadcrumb segment, storing the position in the row it was given when
 * appended.
 */
package com.velvonor.file.explorer.ui.addressbar;

import android.content.Context;
import android.util.AttributeSet;

import b.b.i.a0;

public class PathItem extends a0 {

    public int index;

    public PathItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
