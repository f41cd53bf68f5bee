/*
 * Gives every thumbnail row fixed offsets: a full content padding above and below, and a quarter
 * of the content-padding dimension on the left and right. The companion values are read once from
 * FileApp.instance resources when the companion is first loaded. They therefore stay fixed
 * afterwards, even if resources would resolve differently later.
 */
package app.imageviewer

import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.R

class PagerItemDecoration : RecyclerView.ItemDecoration() {

    companion object {
        @JvmField
        val verticalSpacing: Int =
            FileApp.instance.resources.getDimensionPixelSize(R.dimen.common_content_padding)

        /**
         * Integer division truncates, so a half-padding of 7px gives 3px per side.
         */
        @JvmField
        val horizontalSpacing: Int =
            (FileApp.instance.resources.getDimensionPixelSize(R.dimen.common_content_padding_half)) / 2

        /**
         * The full horizontal footprint of one row including both side offsets; with 4px spacing
         * and a 48px item size it is 56px.
         */
        @JvmField
        val itemWidth: Int =
            (horizontalSpacing * 2) + FileApp.instance.resources.getDimensionPixelSize(R.dimen.image_viewer_bottom_pager_item_size)
    }

    init {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xCC2F2F2F.toInt()
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.top = verticalSpacing
        outRect.bottom = verticalSpacing
        outRect.left = horizontalSpacing
        outRect.right = horizontalSpacing
    }

}
