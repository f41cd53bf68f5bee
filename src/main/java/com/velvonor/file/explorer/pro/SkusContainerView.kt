/*
 * Lays out three fixed SKU entries as selectable item views in a row, with file_sub_yearly
 * selected at start. Clicks go to a SkuClickListener built from the entry, this container and the
 * item. The current choice is read back by scanning the children for the selected view.
 */
package com.velvonor.file.explorer.pro

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import styles.DimenUtils
import com.velvonor.module.texteditor.ui.SkuClickListener
import fu.SkuEntry
import fu.SkuItemView
import fu.SkuSelectListener
import iq.Sku

class SkusContainerView : LinearLayout {

    private var listener: SkuSelectListener? = null

    private val itemMargin: Int

    /**
     * Returns the SKU of the first selected child, or null if none is selected. The cast holds
     * because the constructor adds only SkuItemView children.
     */
    fun getSelectedSku(): Sku? {
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v.isSelected) return (v as SkuItemView).sku
        }
        return null
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0, 0) {
        itemMargin = DimenUtils.dpToPx(6f, resources)

        val entries = arrayListOf(
            SkuEntry(Sku("file_sub_monthly", 2)),
            SkuEntry(Sku("file_sub_yearly", 2)),
            SkuEntry(Sku("bdfm_inapp_pro", 0)),
        )
        // The 12dp per entry matches the 6dp left and right margins each item gets. With three
        // entries, that is 36dp of margin plus 297dp of items. A narrower screen splits its width
        // minus margins evenly; otherwise each item is 99dp wide.
        val totalMargin = DimenUtils.dpToPx(entries.size * 12f, resources)
        val minWidth = DimenUtils.dpToPx(entries.size * (85f + 14f), resources) + totalMargin
        val screenWidth = DimenUtils.getScreenWidth(context)
        // Shrink the items when the screen is narrower than their preferred width
        val itemWidth = if (screenWidth < minWidth) {
            (screenWidth - totalMargin) / entries.size
        } else {
            DimenUtils.dpToPx(85f + 14f, resources)
        }

        for (entry in entries) {
            val item = SkuItemView(context)
            item.tag = entry
            item.setup(entry)
            item.isSelected = "file_sub_yearly" == entry.sku.id
            item.setOnClickListener(
                com.velvonor.module.texteditor.ui.SkuClickListener(
                    entry,
                    this,
                    item
                )
            )
            val lp = MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.leftMargin = itemMargin
            lp.rightMargin = itemMargin
            addView(item, lp)
        }

        listener?.onSelectionChanged(getSelectedSku(), false)
    }

    /**
     * The new listener is called at once with the current selection, so it learns the default
     * without waiting for a click.
     */
    fun setOnSelectChangedListener(l: SkuSelectListener) {
        this.listener = l
        l.onSelectionChanged(getSelectedSku(), false)
    }
}
