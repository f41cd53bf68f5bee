/*
 * Shows a list of image URIs as thumbnail rows, loading each through Glide. The row at
 * selectedIndex is highlighted with elevation, full opacity and a 1.05 scale, while every other
 * row fades to 0.4. setSelectedIndex moves the highlight and asks RecyclerView to rebind only the
 * old and new rows, which reruns the animation in onBindViewHolder. onViewRecycled returns
 * recycled rows to the unselected look, and clicks go to the listener together with the holder.
 */
package app.imageviewer

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velvonor.file.explorer.R
import styles.DimenUtils

class BottomPagerAdapter(
    @JvmField val uris: List<Uri>,
    @JvmField var selectedIndex: Int,
    @JvmField val listener: OnHolderClickListener
) : RecyclerView.Adapter<PageViewHolder>() {

    // 保存 RecyclerView 引用
    @JvmField
    var recyclerView: RecyclerView? = null

    interface OnHolderClickListener {
        fun onHolderClick(holder: PageViewHolder)
    }

    override fun getItemCount(): Int = uris.size

    // 绑定到 RecyclerView 时保存引用
    override fun onAttachedToRecyclerView(rv: RecyclerView) {
        recyclerView = rv
    }

    // 解绑时清除引用
    override fun onDetachedFromRecyclerView(rv: RecyclerView) {
        recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_image_viewer_bottom_pager, parent, false)
        val holder = PageViewHolder(view)
        // One lambda is made per created holder and passes the holder rather than a position, so
        // the callback sees whichever row that holder shows when it is clicked.
        holder.itemView.setOnClickListener { listener.onHolderClick(holder) }
        return holder
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        Glide.with(holder.image)
            .load(uris[position])
            .error(R.drawable.ic_img_placeholder_error)
            .placeholder(R.drawable.ic_img_placeholder)
            .into(holder.image)

        val isSelected = selectedIndex == position

        holder.itemView.elevation =
            if (isSelected) DimenUtils.dpToPx(4f, holder.itemView.resources).toFloat() else 0f
        holder.container.isSelected = isSelected
        // The change is animated rather than set, so a row rebound by setSelectedIndex eases from
        // its current alpha and scale to the new target.
        holder.itemView.animate()
            .alpha(if (isSelected) 1f else 0.4f)
            .scaleX(if (isSelected) 1.05f else 1f)
            .scaleY(if (isSelected) 1.05f else 1f)
            .start()
    }

    // 回收时恢复未选中的显示状态
    override fun onViewRecycled(holder: PageViewHolder) {
        // Cancel first so a running animation cannot overwrite the reset values below, and the
        // next bind animates from the unselected state.
        holder.itemView.animate().cancel()
        holder.itemView.scaleX = 1f
        holder.itemView.scaleY = 1f
        holder.itemView.alpha = 0.4f
    }

    fun setSelectedIndex(index: Int) {
        // Returns early for the current index or an out-of-range one, for example 5 when there are
        // 5 items, so the new position passed to notifyItemChanged is valid.
        if (index == selectedIndex || index < 0 || index >= itemCount) return
        val old = selectedIndex
        selectedIndex = index
        // 刷新新旧选中项
        notifyItemChanged(index)
        // The previous row is refreshed too, so it loses its elevation, opacity and scale.
        notifyItemChanged(old)
    }
}
