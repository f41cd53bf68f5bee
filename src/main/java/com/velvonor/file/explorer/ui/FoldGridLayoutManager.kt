package com.velvonor.file.explorer.ui

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ux.FeatureFlags

/**
 * An implementation of [GridLayoutManager] that can limit its height to a number of rows when
 * folded.
 *
 * To toggle between the expanded and the compact versions of the grid, call [setFolded].
 */
open class FoldGridLayoutManager : GridLayoutManager {
    /**
     * Folded height, computed once from the first child's height; 0 means not yet computed.
     */
    private var foldedExtent: Int = 0
    private var expandedExtent = 0

    /**
     * A row count of 0 or less disables the folded height.
     */
    var foldedRowCount = -1
    private var folded = FeatureFlags.foldEnabled

    private val foldAnimator: ValueAnimator

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttrs: Int,
        defStyleRes: Int,
    ) : super(context, attrs, defStyleAttrs, defStyleRes) {
        foldAnimator = ValueAnimator()
        attachFoldAnimator(foldAnimator)
    }

    constructor() : super(null, 12) {
        foldAnimator = ValueAnimator()
        attachFoldAnimator(foldAnimator)
    }

    /** Sets whether or not the grid should be currently folded  */
    fun setFolded(isFolded: Boolean) {
        if (!FeatureFlags.foldEnabled) {
            return
        }

        val wasFolded: Boolean = this.folded
        this.folded = isFolded
        if (wasFolded != isFolded && isAttachedToWindow) {
            var currentExtent: Int
            // Reversing mid-animation starts from the current animated height, so the view does
            // not jump.
            if (foldAnimator.isRunning) {
                currentExtent = foldAnimator.animatedValue as Int
            } else if (isFolded) {
                currentExtent = expandedExtent
            } else {
                currentExtent = foldedExtent
            }
            foldAnimator.cancel()
            if (isFolded) {
                foldAnimator.setIntValues(currentExtent, foldedExtent)
            } else {
                foldAnimator.setIntValues(currentExtent, expandedExtent)
            }

            foldAnimator.start()
        }
    }

    /**
     * Adds an update listener to an animator that changes the height when the fold state
     * changes.
     *
     * @param heightAnimator The animator to attach, or null to use the internal one.
     */
    fun attachFoldAnimator(heightAnimator: ValueAnimator?) {
        if (!FeatureFlags.foldEnabled) {
            return
        }

        val animator: ValueAnimator = heightAnimator ?: foldAnimator
        // Each animation frame requests a layout, so setMeasuredDimension picks up the animated
        // value.
        animator.addUpdateListener { requestLayout() }
    }

    /**
     * Called when the [RecyclerView] is attached to a window, to do [attachFoldAnimator]
     */
    final override fun onAttachedToWindow(view: RecyclerView?) {
        if (!FeatureFlags.foldEnabled) {
            return
        }
        // Reattach the update listener to the internal animator
        this.attachFoldAnimator(null)
    }

    /**
     * Called when the [RecyclerView] is detached from a window to do clean up
     */
    final override fun onDetachedFromWindow(view: RecyclerView?) {
        if (!(FeatureFlags.foldEnabled && FeatureFlags.foldEnabled)) {
            return
        }
        foldAnimator.removeAllUpdateListeners()
        foldAnimator.removeAllListeners()

        foldAnimator.cancel()
    }

    final override fun setMeasuredDimension(widthSize: Int, heightSize: Int) {
        if (!FeatureFlags.foldEnabled) {
            super.setMeasuredDimension(widthSize, heightSize)
            return
        }

        // The full measured height is recorded on every pass as the target for unfolding.
        this.expandedExtent = heightSize

        // If the folded size has not been computed, do so based on the supplied row count
        if (foldedExtent == 0
            && childCount > 0
            && foldedRowCount > 0
        ) {
            val firstChild = getChildAt(0)!!
            // For example, 150 px rows, 2 folded rows and paddingTop 16 give 316.
            foldedExtent =
                firstChild.measuredHeight * foldedRowCount + paddingTop
        }

        // If the height is currently animating, respect the animator's value
        if (foldAnimator.isRunning) {
            super.setMeasuredDimension(
                widthSize,
                foldAnimator.animatedValue as Int
            )
            return
        }

        if (foldedRowCount <= 0 || !folded) {
            super.setMeasuredDimension(widthSize, heightSize)
            return
        }

        // Starts at 1 when there are children and grows by one each time the accumulated spans
        // reach spanCount, less one when the last row is exactly full. With spanCount 4 and nine
        // single-span children, the count is 3.
        var itemCount = 0
        if (FeatureFlags.foldEnabled) {
            // Count the rows that have been laid out
            val childCount: Int = childCount
            var span = 0
            itemCount = if (childCount > 0) {
                1
            } else {
                0
            }
            for (i in 0..<childCount) {
                val child: View? = getChildAt(i)
                if (child == null) {
                    continue
                }

                val layoutParams =
                    child.layoutParams as GridLayoutManager.LayoutParams
                span += layoutParams.spanSize
                if (span >= spanCount) {
                    itemCount++
                    span = 0
                } else {
                    continue
                }
            }
            if (span == 0 && itemCount > 0) {
                itemCount--
            }
        }
        // Height is clamped only when more rows are laid out than foldedRowCount; only children
        // that are currently laid out are counted.
        if (itemCount > foldedRowCount) {
            super.setMeasuredDimension(widthSize, this.foldedExtent)
        } else {
            super.setMeasuredDimension(widthSize, heightSize)
        }
    }
}
