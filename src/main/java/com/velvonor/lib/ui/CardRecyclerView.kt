/*
 * A RecyclerView that clips what it draws into rounded cards. Clipping stays off until
 * setRoundedCorners fills three eight-value radii arrays, which drawChild uses for single rows and
 * onSizeChanged uses for the outline of the whole list. A group header row gets all corners
 * rounded when collapsed and only its top corners when expanded. The last entry of a group gets
 * its bottom corners rounded, and so does the last child matched through the adapter.
 */
package com.velvonor.lib.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import card.CardItemViewHolder
import card.CardViewHolder
import com.velvonor.file.explorer.R
import com.velvonor.lib.fileanalyzer.view.repeatfile.DisplayItem
import com.velvonor.lib.fileanalyzer.view.repeatfile.EntryViewHolder
import com.velvonor.lib.fileanalyzer.view.repeatfile.GroupItemHolder
import com.velvonor.lib.fileanalyzer.view.repeatfile.GroupViewHolder
import java.util.Arrays

class CardRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs, R.attr.recyclerViewStyle) {

    /**
     * While false, dispatchDraw and drawChild fall straight through to the plain RecyclerView
     * drawing.
     */
    private var clipEnabled = false
    /**
     * The outer radius, which also insets the left and right edges of the list outline in
     * onSizeChanged.
     */
    private var cornerRadius = 0f
    private val clipPath: Path = Path()
    private val childClipPath: Path = Path()
    private val topCornerRadii = FloatArray(8)
    private val bottomCornerRadii = FloatArray(8)
    private val allCornerRadii = FloatArray(8)

    fun setRoundedCorners(cornerRadius: Float, childCornerRadius: Float) {
        this.cornerRadius = cornerRadius
        // Radii arrays hold x/y pairs for top-left, top-right, bottom-right, bottom-left
        Arrays.fill(topCornerRadii, 0, 4, childCornerRadius)
        // With childCornerRadius 12, topCornerRadii becomes 12,12,12,12,0,0,0,0 and
        // bottomCornerRadii becomes 0,0,0,0,12,12,12,12.
        Arrays.fill(topCornerRadii, 4, 8, 0f)
        Arrays.fill(bottomCornerRadii, 4, 8, childCornerRadius)
        Arrays.fill(bottomCornerRadii, 0, 4, 0f)
        Arrays.fill(allCornerRadii, 0, allCornerRadii.size, childCornerRadius)
        clipEnabled = true
        // invalidate redraws the children with the new clips, but clipPath is rebuilt only in
        // onSizeChanged, so the outline picks up new radii at the next size change.
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (clipEnabled) {
            // Wrapping the clip in save and restore keeps it from affecting later drawing on the
            // same canvas.
            canvas.save()
            canvas.clipPath(clipPath)
            super.dispatchDraw(canvas)
            canvas.restore()
        } else {
            super.dispatchDraw(canvas)
        }
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        if (!clipEnabled) {
            return super.drawChild(canvas, child, drawingTime)
        }
        val holder = this.getChildViewHolder(child)
        if (holder is CardViewHolder) {
            // The cast assumes every CardViewHolder shown here is also a GroupViewHolder; any
            // other kind throws ClassCastException.
            val groupHolder = holder as GroupViewHolder
            val adapter = groupHolder.adapter
            val position = groupHolder.h()
            // NO_POSITION, or a value at or past the item count, is treated as collapsed, so the
            // header gets all four corners rounded.
            val notifyIfEmpty = if (position == RecyclerView.NO_POSITION || position >= adapter.items.size) {
                false
            } else {
                (adapter.items[position] as DisplayItem.GroupItem).expanded
            }
            childClipPath.reset()
            // An expanded group only rounds its top corners, its last entry rounds the bottom ones
            childClipPath.addRoundRect(
                    child.left.toFloat(), child.top.toFloat(),
                    child.right.toFloat(), child.bottom.toFloat(),
                    if (notifyIfEmpty) topCornerRadii else allCornerRadii,
                    Path.Direction.CW
            )
            canvas.save()
            canvas.clipPath(childClipPath)
            val drawChild = super.drawChild(canvas, child, drawingTime)
            canvas.restore()
            return drawChild
        } else if (holder is CardItemViewHolder) {
            val entryHolder = holder as EntryViewHolder
            val adapter = entryHolder.adapter
            val position = entryHolder.h()
            val notifyIfEmpty = if (position == RecyclerView.NO_POSITION || position >= adapter.items.size) {
                false
            } else {
                // Only a GroupItemHolder whose index is the last one in its group's files
                // qualifies, for example index 2 in a group of 3 files.
                adapter.items[position].run { this is GroupItemHolder && index + 1 == group.files.size }
            }
            if (notifyIfEmpty) {
                childClipPath.reset()
                childClipPath.addRoundRect(
                        child.left.toFloat(), child.top.toFloat(),
                        child.right.toFloat(), child.bottom.toFloat(),
                        bottomCornerRadii,
                        Path.Direction.CW
                )
                canvas.save()
                canvas.clipPath(childClipPath)
                val drawChild = super.drawChild(canvas, child, drawingTime)
                canvas.restore()
                return drawChild
            }
        }
        // An entry that is not last in its group also ends up here. The child gets bottom corners
        // when its adapter position plus one equals adapter d(). With no adapter the fallback of
        // -1 never matches, because position plus one is at least 0.
        val adapter = adapter
        val notifyIfEmpty = getChildAdapterPosition(child) + 1 == (adapter?.d() ?: -1)
        if (notifyIfEmpty) {
            childClipPath.reset()
            childClipPath.addRoundRect(
                    child.left.toFloat(), child.top.toFloat(),
                    child.right.toFloat(), child.bottom.toFloat(),
                    bottomCornerRadii, Path.Direction.CW
            )
            canvas.save()
            canvas.clipPath(childClipPath)
            val drawChild = super.drawChild(canvas, child, drawingTime)
            canvas.restore()
            return drawChild
        } else {
            return super.drawChild(canvas, child, drawingTime)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clipPath.reset()
        // The outline runs from cornerRadius to width minus cornerRadius across, and from
        // cornerRadius down to the full height, rounding only the top corners. For example, width
        // 400 and radius 16 give left 16, top 16 and right 384.
        clipPath.addRoundRect(
                cornerRadius,
                cornerRadius,
                width - cornerRadius,
                height.toFloat(),
                topCornerRadii,
                Path.Direction.CW
        )
    }

}
