package com.velvonor.module.texteditor.ui

import android.view.View
import android.view.ViewGroup
import fu.SkuEntry
import fu.SkuItemView

/**
 * A tap on a plan card selects that plan alone in its container.
 */
class SkuClickListener(
    val entry: SkuEntry,
    val container: ViewGroup,
    val item: SkuItemView
) : View.OnClickListener {
    override fun onClick(v: View) {
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            child.isSelected = child === item
        }
    }
}
