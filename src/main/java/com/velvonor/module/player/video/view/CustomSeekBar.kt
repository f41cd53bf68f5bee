/*
 * Draws a seek bar entirely by hand from a SeekBarStyle: a rounded track, an optional
 * secondary-progress layer, the progress fill and a thumb. One style per state (normal, focused,
 * dragging) is built once and cached in styles. getNextState picks the state from dragging and
 * isActivated. updateState starts a 150 ms animation whose update listener is given the current
 * snapshot and the new state's style. onDraw always paints from mSnapshot and creates it on first
 * use. Outside change listeners are kept in seekListener while an internal StyledSeekBarListener
 * stays registered with the base class.
 */
package com.velvonor.module.player.video.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.velvonor.file.explorer.R
import rt.StyleEndListener
import styles.DimenUtils as AppContextHolder
import rt.SeekBarStyle
import rt.StyledSeekBarListener
import rt.StyleUpdateListener
import android.animation.ValueAnimator

open class CustomSeekBar(context: Context, attrs: AttributeSet?) :
    AppCompatSeekBar(context, attrs, -1) {

    val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var seekListener: SeekBar.OnSeekBarChangeListener? = null
    /**
     * Cached per state key; filled only by styleForState and never cleared in this class.
     */
    private val styles: MutableMap<Int, SeekBarStyle> = HashMap()
    /**
     * The style currently drawn; null until the first draw or state change copies it from the
     * current or pending state's style.
     */
    var mSnapshot: SeekBarStyle? = null
    private val clipPath = Path()
    private var animator: ValueAnimator? = null

    var dragging = false
    var seekable = true

    /**
     * state starts at NONE, which matches no real state, and pendingState starts at NORMAL, which
     * is what the first draw uses until updateState consumes it.
     */
    private var state = SEEK_BAR_STATE_NONE
    private var pendingState = SEEK_BAR_STATE_NORMAL

    /**
     * Thicker track with a tall rectangular thumb and a drop shadow; styleForState uses it only
     * for the dragging state.
     */
    open fun createProgressStyle(): SeekBarStyle {
        val context = context
        val trackColor = context.getColor(R.color.color_33)
        val progressColor = context.getColor(R.color.color_DD)
        val thumbColor = context.getColor(R.color.white)
        val secondaryColor = context.getColor(R.color.color_99)
        val thumbWidth = AppContextHolder.dp(8f)
        val thumbHeight = AppContextHolder.dp(18f)
        val thumbCorner = AppContextHolder.dp(3f)
        val trackCorner = AppContextHolder.dp(6f)
        val trackHeight = AppContextHolder.dp(14f)
        val shadowRadius = AppContextHolder.dp(4f)
        val shadowDy = AppContextHolder.dp(1f)
        val shadowColor = context.getColor(R.color.black_a30)
        return SeekBarStyle().apply {
            this.progressColor = progressColor
            this.trackColor = trackColor
            this.thumbColor = thumbColor
            this.thumbHeight = thumbHeight
            this.thumbWidth = thumbWidth
            this.thumbCorner = thumbCorner
            this.trackCorner = trackCorner
            this.shadowDx = 0f
            this.shadowDy = shadowDy
            this.shadowColor = shadowColor
            this.shadowRadius = shadowRadius
            this.trackHeight = trackHeight
            this.trackOffsetY = 0f
            this.secondaryColor = secondaryColor
        }
    }

    /**
     * Thin track with a square thumb whose corner is half its width, so drawThumb draws it as a
     * circle; used for the normal and focused states.
     */
    open fun createTrackStyle(): SeekBarStyle {
        val context = context
        val trackColor = context.getColor(R.color.white_a20)
        val progressColor = context.getColor(R.color.white)
        val thumbColor = context.getColor(R.color.white)
        val secondaryColor = context.getColor(R.color.color_99)
        val thumbWidth = AppContextHolder.dp(8f)
        val trackCorner = AppContextHolder.dp(2f)
        val trackHeight = AppContextHolder.dp(4f)
        val shadowRadius = AppContextHolder.dp(3f)
        val shadowColor = context.getColor(R.color.black_a30)
        return SeekBarStyle().apply {
            this.progressColor = progressColor
            this.trackColor = trackColor
            this.thumbColor = thumbColor
            this.thumbHeight = thumbWidth
            this.thumbWidth = thumbWidth
            // Half the width is truncated to a whole number: 24 gives 12.0, and 25 also gives
            // 12.0.
            this.thumbCorner = (thumbWidth / 2f).toInt().toFloat()
            this.trackCorner = trackCorner
            this.shadowDx = 0f
            this.shadowDy = 0f
            this.shadowColor = shadowColor
            this.shadowRadius = shadowRadius
            this.trackHeight = trackHeight
            this.trackOffsetY = 0f
            this.secondaryColor = secondaryColor
        }
    }

    /**
     * All three styles are built up front so that measuring and padding can see every thumb and
     * track size. A max of 10000 gives progress fine resolution. Horizontal padding is raised to
     * at least half the widest thumb so a thumb centred at either end stays inside the view: a
     * widest thumb of 24 gives 12, so a left padding of 5 becomes 12 while 20 stays 20.
     */
    init {
        styleForState(SEEK_BAR_STATE_NORMAL)
        styleForState(SEEK_BAR_STATE_FOCUSED)
        styleForState(SEEK_BAR_STATE_DRAGGING)
        max = 10000
        val thumbWidth = styles.values.maxOf { it.thumbWidth }
        val offset = (thumbWidth / 2f).toInt()
        val left = maxOf(paddingLeft, offset)
        val right = maxOf(paddingRight, offset)
        setPadding(left, paddingTop, right, paddingBottom)
        // Registered directly on the base class, because the override below only stores the
        // listener.
        super.setOnSeekBarChangeListener(StyledSeekBarListener(this))
    }

    /**
     * Repeated calls for a state return the same instance; any key other than DRAGGING, including
     * NONE, gets a track style.
     */
    fun styleForState(state: Int): SeekBarStyle {
        return styles.getOrPut(state) {
            if (state == SEEK_BAR_STATE_DRAGGING) createProgressStyle() else createTrackStyle()
        }
    }

    /**
     * Keeps the caller's listener separate so it cannot replace the internal one;
     * onStopTrackingTouch forwards to it.
     */
    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener?) {
        seekListener = l
    }

    /**
     * Activation switches between focused and normal styling, so the state is re-evaluated each
     * time.
     */
    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        updateState()
    }

    /**
     * Ignores the offered height and uses the tallest track or thumb of any style, rounded to
     * nearest, plus vertical padding; e.g. 53.6 becomes 54. The width is the spec size as given.
     */
    @Synchronized
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxHeight = styles.values.maxOf {
            maxOf(it.trackHeight, it.thumbHeight)
        }
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            (maxHeight + 0.5).toInt() + paddingTop + paddingBottom
        )
    }

    /**
     * Centres the thumb at paddingLeft plus the progress fraction of the inner width; e.g. padding
     * 12, inner width 400 and percent 0.25 give cx 112. A square thumb is drawn as a circle and
     * any other as a rounded rectangle. The shadow is cleared afterwards because mPaint is reused
     * for the track on the next draw.
     */
    open fun drawThumb(canvas: Canvas, cy: Float, percent: Float) {
        with(mPaint) {
            val style = mSnapshot!!
            color = style.thumbColor
            setShadowLayer(style.shadowRadius, style.shadowDx, style.shadowDy, style.shadowColor)
            val halfThumbWidth = style.thumbWidth / 2f
            val autoWidth = width - paddingLeft - paddingRight - 0
            val cx = paddingLeft + 0 + autoWidth * percent
            if (style.thumbWidth == style.thumbHeight) {
                canvas.drawCircle(cx, cy, halfThumbWidth, mPaint)
            } else {
                val halfThumbHeight = style.thumbHeight / 2f
                canvas.drawRoundRect(
                    cx - halfThumbWidth, cy - halfThumbHeight,
                    cx + halfThumbWidth, cy + halfThumbHeight,
                    style.thumbCorner, style.thumbCorner,
                    mPaint
                )
            }
            clearShadowLayer()
        }
    }

    @Synchronized
    final override fun onDraw(canvas: Canvas) {
        // The first draw has no snapshot yet, and pendingState still holds NORMAL then, so the
        // normal style is copied.
        if (mSnapshot == null) {
            mSnapshot = if (pendingState == SEEK_BAR_STATE_UNDEFINE) {
                styleForState(state).snapshot()
            } else {
                styleForState(pendingState).snapshot()
            }
        }
        val style = mSnapshot!!
        val cy = height / 2f + style.trackOffsetY
        val autoWidth = width - paddingLeft - paddingRight - 0
        mPaint.style = Paint.Style.FILL

        val trackStartY = cy - style.trackHeight / 2f
        val trackEndY = cy + style.trackHeight / 2f
        mPaint.color = style.trackColor
        canvas.drawRoundRect(
            paddingLeft.toFloat(),
            trackStartY,
            (width - paddingRight).toFloat(),
            trackEndY,
            style.trackCorner,
            style.trackCorner,
            mPaint
        )
        // Clipping to the rounded track gives the flat-ended secondary and progress rectangles its
        // rounded corners. restore drops the clip before the thumb is drawn, so the thumb can
        // extend past the track.
        canvas.save()
        clipPath.reset()
        clipPath.addRoundRect(
            paddingLeft.toFloat(),
            trackStartY,
            (width - paddingRight).toFloat(),
            trackEndY,
            style.trackCorner,
            style.trackCorner,
            Path.Direction.CW
        )
        canvas.clipPath(clipPath)

        // A secondaryColor of -1 turns the secondary-progress layer off.
        if (style.secondaryColor != -1) {
            mPaint.color = style.secondaryColor
            val d = autoWidth * (secondaryProgress * 1f / max)
            val start = paddingLeft.toFloat()
            canvas.drawRect(start, trackStartY, start + d, trackEndY, mPaint)
        }

        mPaint.color = style.progressColor
        // Progress 2500 of max 10000 gives 0.25, so with a 400 px inner width the fill is 100 px
        // long.
        val percent = progress * 1f / max
        val d = autoWidth * percent
        val start = paddingLeft.toFloat()
        canvas.drawRect(start, trackStartY, start + d, trackEndY, mPaint)
        canvas.restore()

        drawThumb(canvas, cy, percent)
    }

    /**
     * Dragging takes priority over activation; for example, an activated bar that is being dragged
     * still gives DRAGGING.
     */
    open fun getNextState(): Int =
        if (dragging) SEEK_BAR_STATE_DRAGGING else if (isActivated) SEEK_BAR_STATE_FOCUSED else SEEK_BAR_STATE_NORMAL

    open fun onStopTrackingTouch(seekBar: SeekBar) {
        dragging = false
        updateState()
        seekListener?.onStopTrackingTouch(seekBar)
    }

    /**
     * On the first call the next state is compared with pendingState, which is then consumed;
     * later calls compare with state. First call after construction with no activation and no
     * drag: NORMAL equals pendingState NORMAL, so nothing animates. If the bar is already
     * activated, FOCUSED differs and an animation starts.
     */
    fun updateState() {
        val nextState = getNextState()
        val stateChange: Boolean
        if (pendingState == SEEK_BAR_STATE_UNDEFINE) {
            stateChange = state != nextState
            state = nextState
        } else {
            state = nextState
            stateChange = pendingState != nextState
            pendingState = SEEK_BAR_STATE_UNDEFINE
        }

        if (stateChange) {
            // One animator is reused. Its listeners are removed and it is cancelled before new
            // ones are attached, so only one transition runs at a time.
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0f, 1f)
                animator!!.setDuration(150L)
            }
            // pendingState has already been reset above, so a missing snapshot here is built from
            // the new state.
            if (mSnapshot == null) {
                mSnapshot = if (pendingState == SEEK_BAR_STATE_UNDEFINE) {
                    styleForState(state).snapshot()
                } else {
                    styleForState(pendingState).snapshot()
                }
            }
            val animator = animator!!
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            animator.cancel()
            animator.addUpdateListener(
                StyleUpdateListener(
                    this@CustomSeekBar, mSnapshot!!, styleForState(state)
                )
            )
            animator.addListener(StyleEndListener(this@CustomSeekBar))
            animator.start()
        }
    }

    /**
     * NONE is used only as the initial state value; UNDEFINE marks that pendingState has been
     * consumed.
     */
    companion object {
        const val SEEK_BAR_STATE_NONE = -2
        const val SEEK_BAR_STATE_UNDEFINE = -1
        const val SEEK_BAR_STATE_NORMAL = 0
        const val SEEK_BAR_STATE_FOCUSED = 1
        const val SEEK_BAR_STATE_DRAGGING = 2
    }
}
