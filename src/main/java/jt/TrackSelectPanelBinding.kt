package jt

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

/** The views of layout_video_track_select_panel. */
class TrackSelectPanelBinding(
    val root: View,
    val recyclerView: RecyclerView,
    val textLocal: TextView,
    val textNet: TextView,
    val subtitleSwitch: SwitchCompat,
)
