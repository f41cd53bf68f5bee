/*
 * Draws one subtitle cue, either as text lines or as a bitmap, at a position and alignment taken
 * from a Style that is loaded from SubtitleHolder.config when the view is built. The view
 * intercepts every touch. Its GestureDetector adds finger movement to dragOffset, and
 * requestLayout moves the cue. On ACTION_UP the alignment and vertical position are recomputed
 * from textBounds and saved back to the stored setting. onLayout writes textBounds and onDown
 * hit-tests against it. In previewMode the text is centred, the height fits the text, touches are
 * swallowed and there is no pressed outline.
 */
package com.velvonor.file.media.video.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.StateSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import styles.DimenUtils as DisplayUtils
import ws.SubtitleHolder
import com.velvonor.module.player.video.player.Subtitle

class VideoSubtitleView
constructor(context: Context, attributeSet: AttributeSet?) :
    ViewGroup(context, attributeSet, 0), GestureDetector.OnGestureListener {
    // Keep stops code shrinking from removing or renaming the class, whose values are serialized
    // and parsed through SubtitleHolder.config. positionPercent is the fraction of the view height
    // where the cue's centre sits: 0.75 means three quarters of the way down.
    @Keep
    data class Style(
        val textSizeSp: Int = 14,
        val textColor: Int = Color.WHITE,
        val shadowColor: Int = Color.BLACK,
        val shadowRadius: Float = 4f,
        val shadowOffset: Float = 2f,
        val bgColor: Int = Color.BLACK,
        val bgPaddingDp: Int = 4,
        val bgCornerRadiusDp: Int = 4,
        val align: Int = ALIGN_CENTER,
        val positionPercent: Float = .75f,
        val useShadow: Boolean = false,
        val useBackground: Boolean = false,
    ) {
        /**
         * onLayout treats any align value other than ALIGN_CENTER and ALIGN_RIGHT as left aligned.
         */
        companion object {
            const val ALIGN_LEFT = 1
            const val ALIGN_RIGHT = 2
            const val ALIGN_CENTER = 0
        }
    }

    private val subtitleText = TextView(context)
    private val subtitleImage = ImageView(context)
    private val gestureDetector = GestureDetector(context, this)
    // Bounds of the visible child in this view's coordinates: the image when it is visible,
    // otherwise the text. onLayout writes it, and onDown and ACTION_UP read it.
    private val textBounds = Rect()
    // Pixels dragged since the last down. onDown resets it, onScroll adds to it and onLayout
    // shifts the cue by it.
    private val dragOffset = PointF()
    // If the stored setting does not parse to a style, the elvis falls back to the default Style.
    private var style =
        SubtitleHolder.config.parseStyle(
            SubtitleHolder.config.styleSetting().get()
        ) ?: Style()

    var previewMode = false
        set(value) {
            // Setting the same value is a no-op; a change rebuilds the background so the pressed
            // outline appears or disappears.
            if (field != value) {
                field = value
                refreshBackground()
            }
        }

    fun applyStyle(style: Style) {
        this.style = style
        subtitleText.apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSizeSp.toFloat())
            setTextColor(style.textColor)
            // Reads this.style, so it must come after the assignment above.
            refreshBackground()
            // Padding only applies when a background is drawn. Vertical padding is a third of the
            // horizontal padding by integer division: 8 px gives 2 px at the top and bottom.
            val padding = if (style.useBackground) DisplayUtils.dp(style.bgPaddingDp) else 0
            setPadding(padding, padding / 3, padding, padding / 3)
            if (style.useShadow) {
                setShadowLayer(
                    style.shadowRadius,
                    style.shadowOffset,
                    style.shadowOffset,
                    style.shadowColor
                )
            } else {
                // A zero radius clears a shadow left over from a previous style that had useShadow
                // set.
                setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
            }
        }
    }

    fun refreshBackground() {
        val stateListDrawable = StateListDrawable()
        // StateListDrawable uses the first state that matches, so the pressed entry must be added
        // before the wildcard. Preview mode adds no pressed entry at all.
        if (!previewMode) {
            val f = DisplayUtils.dp(2f).toFloat()
            stateListDrawable.addState(
                intArrayOf(android.R.attr.state_pressed),
                buildBackground(style).apply {
                    setStroke(f.toInt(), SubtitleHolder.config.colors().resolve(context))
                }
            )
        }
        stateListDrawable.addState(
            StateSet.WILD_CARD,
            buildBackground(style)
        )
        subtitleText.background = stateListDrawable
    }

    // Kotlin runs property initializers in declaration order, so style and previewMode are already
    // set when applyStyle runs here.
    init {
        addView(subtitleText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        addView(subtitleImage, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        clipToPadding = false
        clipChildren = false
        applyStyle(style)
    }

    fun setSingeLine(singleLine: Boolean) {
        subtitleText.setSingleLine(singleLine)
    }

    fun setSubtitle(subtitle: Subtitle?) {
        // The early return leaves the children's old content in place while the whole view is
        // hidden.
        if (subtitle == null || !isEnabled) {
            visibility = GONE
            return
        }
        visibility = VISIBLE
        subtitleText.apply {
            val textList = subtitle.lines
            // Null lines hide only the text child; an image can still show.
            if (textList != null) {
                text = textList.joinToString("\n")
                visibility = VISIBLE
            } else {
                visibility = GONE
            }
        }
        subtitleImage.apply {
            val imageList = subtitle.images
            // Clears the old bitmap so that no earlier image stays on screen.
            if (imageList.isNullOrEmpty()) {
                setImageBitmap(null)
                visibility = GONE
                return@apply
            }
            visibility = VISIBLE
            // A composed bitmap already cached on the subtitle is reused. A single image is shown
            // as is, and several images are merged only once.
            setImageBitmap(
                subtitle.composed
                    ?: let {
                        if (imageList.size == 1) {
                            imageList.single()
                        } else {
                            // Stack all images centered on one bitmap and cache it on the subtitle.
                            val maxWidth = imageList.maxOf { it.width }
                            val maxHeight = imageList.maxOf { it.height }
                            // Width and height are maxima taken independently. Images of 100x20
                            // and 60x40 give a 100x40 bitmap, with the first drawn at (0,10) and
                            // the second at (20,0).
                            val result = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_4444)
                            val canvas = Canvas(result)
                            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                            imageList.forEach {
                                if (!it.isRecycled) {
                                    canvas.drawBitmap(
                                        it,
                                        (maxWidth - it.width) / 2f,
                                        (maxHeight - it.height) / 2f,
                                        paint
                                    )
                                    // The sources are recycled after drawing, which is why the
                                    // result is cached at the next step; a recycled source is
                                    // skipped on any later pass.
                                    it.recycle()
                                }
                            }
                            subtitle.composed = result
                            result
                        }
                    }
            )
        }
    }

    // Returning false when the touch misses the text makes onTouchEvent return false for the down,
    // so the rest of that gesture is not delivered here. A hit marks the text pressed.
    override fun onDown(e: MotionEvent): Boolean {
        if (previewMode) return true
        val x = e.x.toInt()
        val y = e.y.toInt()
        dragOffset.set(0f, 0f)
        return textBounds.contains(x, y).also {
            subtitleText.isPressed = it
        }
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // The distances are the previous position minus the current one, so subtracting them
        // follows the finger: a 10 px drag downward gives distanceY -10 and dragOffset.y +10.
        dragOffset.y -= distanceY
        dragOffset.x -= distanceX
        requestLayout()
        return true
    }

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Children never get touch events; this view handles every gesture itself.
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (previewMode) return true
        if (event?.actionMasked == MotionEvent.ACTION_UP) {
            if (height > 0 && width > 0) {
                subtitleText.isPressed = false
                // textBounds already includes the drag from the last layout, so once the offset is
                // zeroed, l and r are simply its edges.
                dragOffset.set(0f, 0f)
                // Snap to an edge when dropped near it and persist the new position.
                textBounds.apply {
                    val l = left + dragOffset.x
                    val r = right + dragOffset.x
                    style =
                        style.copy(
                            align =
                                if (((l / width) < 0.1f) && (r < width)) {
                                    Style.ALIGN_LEFT
                                } else if ((r / width > .9f) && l > 0f) {
                                    Style.ALIGN_RIGHT
                                } else {
                                    Style.ALIGN_CENTER
                                },
                            positionPercent = centerY() * 1f / height
                        )
                    SubtitleHolder.config.styleSetting()
                        .save(SubtitleHolder.config.serialize(style))
                }
                requestLayout()
            }
        }
        // ACTION_UP still reaches the detector after the snap above.
        if (event == null) return false
        return gestureDetector.onTouchEvent(event)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val height = b - t
        val realView = if (subtitleImage.visibility == VISIBLE) subtitleImage else subtitleText
        val left: Int
        val top: Int
        if (previewMode) {
            left = (r - l) / 2 - subtitleText.measuredWidth / 2
            top = height / 2 - subtitleText.measuredHeight / 2
        } else {
            // The cue's centre sits at positionPercent of the height: 0.75 × 800 minus half of a
            // 40 px child gives top 580.
            val baseTop = style.positionPercent.times(height).minus(realView.measuredHeight / 2f).toInt()
            val baseLeft =
                when (style.align) {
                    Style.ALIGN_CENTER -> (r - l) / 2 - realView.measuredWidth / 2
                    Style.ALIGN_RIGHT -> (r - l - realView.measuredWidth)
                    else -> 0
                }
            var newLeft = baseLeft + dragOffset.x.toInt()
            var newTop = baseTop + dragOffset.y.toInt()
            // In portrait, the cue is kept below the status bar.
            if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                val statusBarHeight = DisplayUtils.getStatusBarHeight(context)
                if (newTop < statusBarHeight) {
                    newTop = statusBarHeight
                }
            }
            // The bottom clamp runs before the top clamp, so a child taller than the view ends at
            // top 0.
            if (newTop + realView.measuredHeight > height) {
                newTop = height - realView.measuredHeightAndState
            }
            if (newTop < 0) {
                newTop = 0
            }
            if (newLeft < 0) {
                newLeft = 0
            }
            // The left clamp runs first, then the right edge is pulled inside the view width.
            if (newLeft + realView.measuredWidth > r - l) {
                newLeft = r - l - realView.measuredWidth
            }
            left = newLeft
            top = newTop
        }
        // Both children are centred on these bounds, so the text and the image share one centre.
        textBounds.set(left, top, left + realView.measuredWidth, top + realView.measuredHeight)
        subtitleText.layout(
            textBounds.centerX() - subtitleText.measuredWidth / 2,
            textBounds.centerY() - subtitleText.measuredHeight / 2,
            textBounds.centerX() + subtitleText.measuredWidth / 2,
            textBounds.centerY() + subtitleText.measuredHeight / 2
        )
        val imageLeft = textBounds.centerX() - subtitleImage.measuredWidth / 2
        val imageTop = textBounds.centerY() - subtitleImage.measuredHeight / 2
        subtitleImage.layout(
            imageLeft,
            imageTop,
            imageLeft + subtitleImage.measuredWidth,
            imageTop + subtitleImage.measuredHeight
        )
    }

    // Children are measured at most to the size minus padding. In preview the height hugs the
    // text, otherwise the view takes the full size it is offered.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val childWidthMeasureSpec =
            MeasureSpec.makeMeasureSpec(
                widthSize - paddingLeft - paddingRight,
                MeasureSpec.AT_MOST
            )
        val childHeightMeasureSpec =
            MeasureSpec.makeMeasureSpec(
                heightSize - paddingTop - paddingBottom,
                MeasureSpec.AT_MOST
            )
        subtitleText.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        subtitleImage.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        if (previewMode) {
            val h = subtitleText.measuredHeight + paddingTop + paddingBottom
            setMeasuredDimension(widthSize, h)
        } else {
            setMeasuredDimension(widthSize, heightSize)
        }
    }

    companion object {
        /**
         * Always returns a rounded drawable, transparent when useBackground is off, so the pressed
         * stroke still has a shape to outline.
         */
        fun buildBackground(style: Style): GradientDrawable {
            return GradientDrawable().apply {
                val radius = DisplayUtils.dp(style.bgCornerRadiusDp).toFloat()
                cornerRadius = radius
                setColor(if (style.useBackground) style.bgColor else Color.TRANSPARENT)
            }
        }
    }
}
