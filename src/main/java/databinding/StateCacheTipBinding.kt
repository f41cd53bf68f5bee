package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** The views of layout_state_cache_tip. */
class StateCacheTipBinding(
    val root: View,
    val tipLayout: LinearLayout,
    val closeBtn: ImageView,
    val restartBtn: TextView,
)
