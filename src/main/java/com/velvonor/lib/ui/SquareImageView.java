/*
 * Keeps the image view square: normal image measurement runs first, then the measured height is
 * replaced by the measured width, so the height follows the width.
 */
package com.velvonor.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        this(context, null, 6);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        // Passing 4 leaves that bit clear, so the given attributes are kept.
        this(context, attrs, 4);
    }

    // Bit 2 of defaultsMask drops attrs in favour of the default.
    public SquareImageView(Context context, AttributeSet attrs, int defaultsMask) {
        super(context, (defaultsMask & 2) != 0 ? null : attrs, 0);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
