/*
 * Seek bar for playback speed that draws five dots at the quarter marks of its track and snaps the
 * released thumb to a nearby mark. The dots and the thumb use the same snapshot colours. The
 * progress track is the same translucent track style.
 */
package com.velvonor.module.player.video.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.SeekBar
import com.velvonor.file.explorer.R
import rt.SeekBarStyle
import kotlin.math.abs

class SpeedPanelSeekBar(
    context: Context,
    attrs: AttributeSet?,
) : CustomSeekBar(context, attrs) {

    override fun drawThumb(canvas: Canvas, centerY: Float, thumbX: Float) {
        // With no snapshot, neither the dots nor the thumb are drawn.
        if (mSnapshot == null) return
        mPaint.color = mSnapshot!!.thumbColor
        var startX = 0f
        // w is a quarter of the content width. Example: width 420 with 10 px padding on each side
        // gives w = 100.
        val w = (width.toFloat() - paddingLeft - paddingRight) / 4
        val size = (1.1f * mSnapshot!!.thumbWidth)
        val radius = size / 2f
        for (i in 0..4) {
            when (i) {
                0 -> startX = radius
                // The end dots are pulled inward by one radius so they stay inside the track. With
                // w = 100 and radius 11, x = 11, 100, 200, 300 and 389, plus paddingLeft.
                4 -> startX = i.toFloat() * w - radius
                else -> startX = i * w
            }
            canvas.drawCircle(startX + paddingLeft, centerY, radius, mPaint)
        }
        super.drawThumb(canvas, centerY, thumbX)
    }

    override fun createTrackStyle(): SeekBarStyle {
        // Copied so that changing the colour leaves the base style untouched.
        val style = super.createTrackStyle().copy()
        style.trackColor = context.getColor(R.color.white_a20)
        return style.copy()
    }

    override fun createProgressStyle(): SeekBarStyle {
        return createTrackStyle()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        super.onStopTrackingTouch(seekBar)

        // With max = 100, step = 25 and the snap tolerance is 3, so releasing at 52 gives |50 −
        // 52| = 2 and snaps to 50.
        val step = (max * 0.25f).toInt()

        // Snap to the nearest of the five marks when close enough.
        for (i in 0..4) {
            if (abs(i * step - progress).toFloat() < max * 0.03f) {
                progress = i * step
                break
            }
        }
    }
}
