/*
 * On each frame of a ValueAnimator, builds a SeekBarStyle between a start style and a target
 * style, stores it as the bar's mSnapshot and redraws the bar. The animated value must be a Float
 * fraction, where 0 gives the start style and 1 the target.
 */
package rt

import android.animation.ValueAnimator
import android.animation.ArgbEvaluator
import com.velvonor.module.player.video.view.CustomSeekBar

/** Moves the seek bar's drawn style from one state's style to another's as the animation runs. */
class StyleUpdateListener(
    private val bar: CustomSeekBar,
    from: SeekBarStyle,
    private val to: SeekBarStyle,
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * The start style is copied, so changes made to from during the animation don't move its
     * starting point.
     */
    private val start = from.copy()
    private val colors = ArgbEvaluator()

    /**
     * Colours are blended channel by channel as ARGB, not interpolated as plain integers.
     */
    private fun color(a: Int, b: Int, f: Float) = colors.evaluate(f, a, b) as Int

    /**
     * Sizes move in a straight line: going from 4 to 12 at f 0.25 gives 6.
     */
    private fun size(a: Float, b: Float, f: Float) = a + (b - a) * f

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val f = animation.animatedValue as Float
        // secondaryColor is not blended. It switches to the target's value only when f reaches 1.
        bar.mSnapshot = SeekBarStyle(
            color(start.progressColor, to.progressColor, f),
            color(start.trackColor, to.trackColor, f),
            color(start.thumbColor, to.thumbColor, f),
            size(start.thumbHeight, to.thumbHeight, f),
            size(start.thumbWidth, to.thumbWidth, f),
            size(start.thumbCorner, to.thumbCorner, f),
            size(start.trackCorner, to.trackCorner, f),
            size(start.shadowDx, to.shadowDx, f),
            size(start.shadowDy, to.shadowDy, f),
            color(start.shadowColor, to.shadowColor, f),
            size(start.shadowRadius, to.shadowRadius, f),
            size(start.trackHeight, to.trackHeight, f),
            size(start.trackOffsetY, to.trackOffsetY, f),
            if (f < 1f) start.secondaryColor else to.secondaryColor,
        )
        bar.invalidate()
    }
}
