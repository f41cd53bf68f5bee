package rt

import android.widget.SeekBar
import com.velvonor.module.player.video.view.CustomSeekBar

/**
 * The seek bar's own listener: a drag switches it to its dragging style, and every event goes on
 * to the listener its user set.
 */
class StyledSeekBarListener(private val bar: CustomSeekBar) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        bar.seekListener?.onProgressChanged(seekBar, progress, fromUser)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        bar.dragging = true
        bar.updateState()
        bar.seekListener?.onStartTrackingTouch(seekBar)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        bar.onStopTrackingTouch(seekBar)
    }
}
