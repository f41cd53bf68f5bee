/*
 * Shows an image for a square crop: it draws the drawable through its own matrix, dims everything
 * outside clipRect and outlines it, and lets the user pan with one finger and pinch to zoom.
 * onTouchEvent changes scale and offsetX/offsetY, and updateImageMatrix rebuilds the whole matrix
 * from them each time, also recomputing scaledWidth/scaledHeight for bounds checks. On release,
 * settleBounds animates the offset so the image edges cover clipRect, while a zoom below 1
 * animates back to scale 1 and zero offset. gestureState moves between Idle, Translating and
 * Scaling, and the animators return it to Idle through pendingState when they end.
 */
package com.velvonor.file.explorer.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import hx.GestureState
import hx.GestureState.Idle
import hx.GestureState.Scaling
import hx.GestureState.Translating
import android.animation.PointFEvaluator
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt
import styles.DimenUtils

class ClipImageEditorView(
    context: Context,
    attrs: AttributeSet?,
) : AppCompatImageView(context, attrs, DEFAULT_FLAGS) {
    /**
     * On-screen image size in pixels after scale, written by updateImageMatrix and read by
     * settleBounds to locate the image edges.
     */
    private var scaledWidth = 0
    private var scaledHeight = 0
    /**
     * Pan offset in screen pixels from the centred position, applied last in the matrix so it is
     * unaffected by scale.
     */
    private var offsetX = 0f
    private var offsetY = 0f
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clipRect = Rect()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Serves as the crop aspect ratio (clipRatio) in updateImageMatrix; at 1 the crop is square.
     */
    private val baseScale = 1f
    private val padding = DimenUtils.dpToPx(12f)
    private val imageMatrix = Matrix()
    /**
     * A value of -1 means no pinch is in progress; ACTION_MOVE scales only while it is positive.
     */
    private var baseDistance = -1.0
    private var lastDistance = -1.0
    /**
     * Multiplier on the fitted size; 1 is the fitted image.
     */
    private var scale = 1f
    /**
     * Position of the latest finger down, used for the slop check; lastPoint is the previous
     * event's position, used for incremental pan steps.
     */
    private val downPoint = PointF()
    private val lastPoint = PointF()

    private val scaleAnimator = ValueAnimator()
    private val translateAnimator = ValueAnimator()
    /**
     * State to apply when an animator ends; it is cleared on each new touch before the animators
     * are cancelled, so the end callbacks fired by cancel change nothing.
     */
    private var pendingState: GestureState? = null

    private val pointFEvaluator = PointFEvaluator()
    private var downEvent: MotionEvent? = null
    var gestureState: GestureState = Idle
        /**
         * Equal values are ignored and a redraw is requested only while attached.
         */
        private set(value) {
            if (field == value) {
                return
            }
            field = value
            if (isAttachedToWindow) {
                invalidate()
            }
        }

    init {
        // MATRIX scale type is needed for setImageMatrix to take effect.
        scaleType = ImageView.ScaleType.MATRIX
        setImageMatrix(imageMatrix)

        scaleAnimator.let {
            it.duration = 200
            it.addUpdateListener { animator ->
                scale = animator.animatedValue as Float
                updateImageMatrix()
            }
            // The two end listeners run in the order added: the first applies pendingState, the
            // second clears it.
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    pendingState?.let { state -> gestureState = state }
                }
            })
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    pendingState = null
                }
            })
        }
        translateAnimator.let {
            it.duration = 200
            it.addUpdateListener { animator ->
                val value = animator.animatedValue as PointF
                offsetX = value.x
                offsetY = value.y
                updateImageMatrix()
            }
            // This animator only applies pendingState and never clears it; the next touch down or
            // the scale animator's end does.
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    pendingState?.let { state -> gestureState = state }
                }
            })
        }
    }

    /**
     * Image left is the centred position plus offset. With width 1000, scaledWidth 1200, offsetX
     * 150 and clipRect.left 36, left is -100 + 150 = 50, so needScrollX is -14 and the image
     * slides left until its edge meets the crop edge.
     */
    private fun settleBounds() {
        val currentLeft: Float = (width - scaledWidth).toFloat() / 2 + offsetX
        val currentTop: Float = (height - scaledHeight).toFloat() / 2 + offsetY

        // The leading-edge gap is checked first, so an image narrower than clipRect is aligned to
        // the left or top edge.
        val needScrollX = if (currentLeft > clipRect.left) {
            clipRect.left - currentLeft
        } else if (currentLeft + scaledWidth < clipRect.right) {
            clipRect.right - (currentLeft + scaledWidth)
        } else {
            0f
        }

        val needScrollY = if (currentTop > clipRect.top) {
            clipRect.top - currentTop
        } else if (currentTop + scaledHeight < clipRect.bottom) {
            clipRect.bottom - (currentTop + scaledHeight)
        } else {
            0f
        }

        // Any correction is animated and ends Idle through pendingState; with none the state turns
        // Idle at once.
        if (abs(needScrollX) > 0 || abs(needScrollY) > 0) {
            translateAnimator.setObjectValues(
                PointF().apply { set(offsetX, offsetY) },
                PointF().apply { set(offsetX + needScrollX, offsetY + needScrollY) }
            )
            pendingState = Idle
            translateAnimator.setEvaluator(pointFEvaluator)
            translateAnimator.start()
        } else {
            gestureState = Idle
        }
    }

    private fun updateImageMatrix() {
        // Without a drawable or before layout it returns; onSizeChanged and setImageDrawable call
        // it again later.
        val drawable = drawable ?: return
        if (width == 0 || height == 0) return
        imageMatrix.reset()
        val w = width
        val h = height
        val dw = drawable.intrinsicWidth
        val dh = drawable.intrinsicHeight
        // The larger ratio wins: ratioByWidth fits the view width, ratioByHeight fits the crop
        // side to the drawable height. With w 1000, padding 36 and a 2000 by 1000 drawable, 0.5
        // against 928 / 1000 = 0.928 gives 0.928.
        val bitmapRatio = dw * 1f / dh
        val ratioByWidth = w * 1f / dw
        val ratioByHeight = (w / baseScale * 1f - padding * 2) / dh
        var resizeRatio = ratioByWidth

        if (ratioByWidth < ratioByHeight) {
            resizeRatio = ratioByHeight
        }

        // 先移到中心点
        imageMatrix.preTranslate((w - dw) / 2f, (h - dh) / 2f)

        // 再基于中心点缩放
        imageMatrix.postScale(resizeRatio, resizeRatio, w / 2f, h / 2f)

        // These sizes mirror the matrix scaling for bounds checks: the 2000 by 1000 drawable gives
        // scaledHeight 928 and scaledWidth 1856, matching 2000 × 0.928.
        val clipRatio = baseScale
        if (bitmapRatio > clipRatio) {
            // 图片比裁剪框更宽，高度填满
            scaledHeight = w - 2 * padding
            scaledWidth = (scaledHeight * bitmapRatio).toInt()
        } else {
            // 图片比裁剪框更窄，宽度填满
            scaledWidth = (w / clipRatio).toInt()
            scaledHeight = (scaledWidth / bitmapRatio).toInt()
        }
        // Truncated to whole pixels after the user scale is applied.
        scaledWidth = (scaledWidth * scale).toInt()
        scaledHeight = (scaledHeight * scale).toInt()

        // User zoom is about the view centre and comes after the fit, then the offset is added in
        // screen pixels.
        imageMatrix.postScale(scale, scale, width / 2f, height / 2f)
        imageMatrix.postTranslate(offsetX, offsetY)
        setImageMatrix(imageMatrix)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Alpha is set after the colour because setting a colour also replaces the alpha.
        maskPaint.style = Paint.Style.FILL
        maskPaint.color = Color.BLACK
        maskPaint.alpha = 60
        // Four strips above, below, left and right of clipRect dim the area outside it without
        // overlapping.
        canvas.drawRect(0f, 0f, width * 1f, clipRect.top * 1f, maskPaint)
        canvas.drawRect(0f, clipRect.bottom * 1f, width * 1f, height * 1f, maskPaint)
        canvas.drawRect(
            0f, clipRect.top * 1f,
            clipRect.left * 1f, (clipRect.bottom) * 1f, maskPaint
        )
        canvas.drawRect(
            (clipRect.right) * 1f, clipRect.top * 1f,
            width * 1f, clipRect.bottom * 1f, maskPaint
        )
        maskPaint.alpha = 255
        maskPaint.style = Paint.Style.STROKE
        maskPaint.color = Color.WHITE
        canvas.drawRect(clipRect, maskPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateImageMatrix()

        // The crop square is centred vertically with side width - 2 * padding: with 1000 by 1600
        // and padding 36, top 336, bottom 1264, side 928.
        val startTop = (height / 2f - width / 2f) + padding
        val endBottom = (height / 2f + width / 2f) - padding
        clipRect.set(padding, startTop.toInt(), width - padding, endBottom.toInt())
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A disabled view ignores touches; otherwise every event is consumed so the whole gesture
        // keeps arriving.
        if (!isEnabled) return false

        when (event?.actionMasked) {
            // Any new finger cancels running settle animations and starts from Idle.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                // 手指事件刷新, 动画都取消了
                gestureState = Idle
                pendingState = null
                scaleAnimator.cancel()
                translateAnimator.cancel()

                // A single-pointer down while downEvent is still held takes its distance to the
                // stored event as the pinch base.
                if (event.pointerCount == 1) {
                    if (downEvent == null) {
                        // 第一指
                        downEvent = event
                    } else {
                        // 第二指
                        val dis =
                            sqrt(((downEvent!!.x - event.x) * (downEvent!!.x - event.x) + (downEvent!!.y - event.y) * (downEvent!!.y - event.y)).toDouble())
                        baseDistance = dis
                        lastDistance = dis
                    }
                } else {
                    // With two or more pointers the distance between pointers 0 and 1 becomes the
                    // pinch base.
                    val dis =
                        sqrt(((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1))).toDouble())
                    baseDistance = dis
                    lastDistance = dis
                }
                // downPoint is reset at every down, so the slop is measured from the latest one.
                downPoint.set(event.x, event.y)
            }

            MotionEvent.ACTION_MOVE -> {
                // Each move adds the distance change divided by baseDistance, so scale grows by
                // (current - base) / base overall: spreading from 200 to 260 px adds 0.3.
                if (event.pointerCount >= 2) {
                    if (baseDistance > 0) {
                        gestureState = Scaling
                        val dis =
                            sqrt(((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1))).toDouble())
                        val del = dis - lastDistance
                        lastDistance = dis
                        scale += (del / baseDistance).toFloat()
                        updateImageMatrix()
                    }
                } else {
                    // After a pinch the state stays Scaling when one finger lifts, since
                    // ACTION_POINTER_UP is not handled, so the remaining finger does not pan until
                    // a new down.
                    if (event.pointerCount == 1 && gestureState != Scaling) {
                        val distanceX = lastPoint.x - event.x
                        val distanceY = lastPoint.y - event.y
                        val distanceX2 = downPoint.x - event.x
                        val distanceY2 = downPoint.y - event.y

                        // Either axis must pass the slop before panning starts. With slop 24, a move
                        // of 30 by 10 pans; once Translating, every move applies.
                        if (gestureState == Translating || max(
                                abs(distanceX2),
                                abs(distanceY2)
                            ) > touchSlop
                        ) {
                            gestureState = Translating
                            // Subtracting the step since lastPoint makes the image follow the
                            // finger.
                            offsetX -= distanceX
                            offsetY -= distanceY
                            updateImageMatrix()
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Only a full release or cancel ends pinch tracking.
                downEvent = null
                baseDistance = -1.0
                when (gestureState) {
                    Scaling -> {
                        // Zooming out below 1 animates back to 1 and ends Idle, recentring the
                        // image so it covers clipRect.
                        if (scale < 1f) {
                            pendingState = Idle
                            translateAnimator.setObjectValues(
                                PointF().apply { set(offsetX, offsetY) },
                                PointF().apply { set(0f, 0f) }
                            )
                            translateAnimator.setEvaluator(pointFEvaluator)
                            translateAnimator.start()
                            scaleAnimator.setFloatValues(
                                scale, 1f
                            )
                            scaleAnimator.start()
                        } else {
                            // A zoom at or above 1 only settles the edges.
                            settleBounds()
                        }
                    }

                    Translating -> {
                        settleBounds()
                    }

                    else -> {
                        // nothing
                    }
                }

            }
        }

        // lastPoint is updated after every event, including downs, so the first move's step is
        // measured from the down position.
        event?.let {
            lastPoint.set(event.x, event.y)
        }
        return true
    }

    override fun setImageDrawable(drawable: Drawable?) {
        // The matrix is rebuilt for the new drawable's size.
        super.setImageDrawable(drawable)
        updateImageMatrix()
    }

    companion object {
        private const val DEFAULT_FLAGS = 0

    }
}
