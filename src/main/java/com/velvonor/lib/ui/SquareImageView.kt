/*
 * An image view that is always as tall as it is wide: after the normal measure pass it copies the
 * measured width into the height, whatever the height spec asked for.
 */
package com.velvonor.lib.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SquareImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs, 0) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredWidth = this.measuredWidth
        setMeasuredDimension(measuredWidth, measuredWidth)
    }

}
