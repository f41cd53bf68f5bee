package controlbinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvonor.module.player.video.view.CustomSeekBar

/** The views of layout_video_control_view. */
class ControlViewBinding(
    val root: View,
    val closeBtn: ImageView,
    val contentScaleSwitchBtn: ImageView,
    val controllerContainer: ConstraintLayout,
    val controllerShadow: ConstraintLayout,
    val duration: TextView,
    val lockBtnLeft: ImageView,
    val lockBtnRight: ImageView,
    val moreBtn: ImageView,
    val next: ImageView,
    val orientationLockBtn: ImageView,
    val pictureInPicture: ImageView,
    val playPause: ImageView,
    val playlistBtn: ImageView,
    val position: TextView,
    val prev: ImageView,
    val repeatModeBtn: ImageView,
    val seekBar: CustomSeekBar,
    val speedBtn: ImageView,
    val title: TextView,
    val trackSelectBtn: ImageView,
)
