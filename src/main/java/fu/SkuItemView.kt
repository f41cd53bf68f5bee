/*
 * Shows one store plan as a centred text card at least the plan-item height tall; setup stores the
 * plan and picks its label.
 */
package fu

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.velvonor.file.explorer.R
import iq.Sku

/**
 * One plan card of a SkusContainerView: the plan's name; its background marks the selected one.
 */
class SkuItemView(context: Context) : AppCompatTextView(context) {

    /**
     * Stays null until setup runs; only setup can change it.
     */
    var sku: Sku? = null
        private set

    init {
        gravity = Gravity.CENTER
        minHeight = resources.getDimensionPixelSize(R.dimen.pro_sku_item_height)
        setBackgroundResource(R.drawable.pro_sku_item_background)
    }

    fun setup(entry: SkuEntry) {
        sku = entry.sku
        // Unknown plan ids fall through to the lifetime text, so every id gets some label.
        setText(
            when (entry.sku.id) {
                "file_sub_monthly" -> R.string.pro_plan_monthly
                "file_sub_yearly" -> R.string.pro_plan_yearly
                else -> R.string.pro_plan_lifetime
            }
        )
    }
}
