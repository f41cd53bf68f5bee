/*
 * Sets playback speed from a seek bar: speedAt maps a bar position to a speed and progressOf maps
 * a speed back, with the five marks splitting the bar into four even stretches. The controller is
 * kept only between bind and dismiss, so moving the bar changes the player only while the panel is
 * bound.
 */
package playerpanels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.velvonor.file.explorer.R
import com.velvonor.module.player.video.VideoPlayerController
import com.velvonor.module.player.video.view.SpeedPanelSeekBar
import java.util.Locale
import playerpanel.PlayerPanel

/**
 * Playback speed: the bar's five marks are 0.5x, 0.75x, 1x, 1.5x and 2x, with the speeds between
 * them in between.
 */
class SpeedPanel(context: Context) : FrameLayout(context), PlayerPanel {
    private val seekBar: SpeedPanelSeekBar
    private val value: TextView
    /**
     * Null before binding and after dismiss; the listener then only updates the label.
     */
    private var controller: VideoPlayerController? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_speed_panel, this, true)
        setBackgroundResource(R.drawable.player_dark_round_bg)
        seekBar = findViewById<SpeedPanelSeekBar>(R.id.speed_seek_bar)!!
        value = findViewById<TextView>(R.id.speed_value)!!
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Also called when the bar, let go close to a mark, snaps to it.
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                val speed = speedAt(progress, bar.max)
                // Skipped while no controller is bound, so setting progress during bind doesn't
                // send a speed back to the player.
                controller?.videoPlayer?.setSpeed(speed)
                showSpeed(speed)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    private fun showSpeed(speed: Float) {
        // Locale.ROOT keeps the decimal point a dot everywhere, e.g. "1.25x".
        value.text = String.format(Locale.ROOT, "%.2fx", speed)
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup, attachToRoot: Boolean, closeSelf: () -> Unit): View = this

    override fun bindToVideoController(controller: VideoPlayerController) {
        // The controller is cleared before progress is set, because setting progress fires the
        // listener; it is restored after the bar and label show the player's speed.
        this.controller = null
        val speed = controller.videoPlayer.speed
        seekBar.progress = progressOf(speed, seekBar.max)
        showSpeed(speed)
        this.controller = controller
    }

    override fun onDismiss() {
        controller = null
    }

    companion object {
        private val MARKS = floatArrayOf(0.5f, 0.75f, 1f, 1.5f, 2f)

        /** The speed at a bar position: between two marks it goes evenly from one to the next. */
        @JvmStatic
        fun speedAt(progress: Int, max: Int): Float {
            // Maps progress onto 0..4 marks, so with max 100 progress 25 gives 1.0, the 0.75x
            // mark, and progress 87 gives 3.48, so 1.5 + 0.5 × 0.48 = 1.74x.
            val at = progress.coerceIn(0, max) * 4f / max
            // Capped at 3 so the very end (at = 4) uses the last stretch and gives 2x without
            // indexing past MARKS.
            val i = at.toInt().coerceAtMost(3)
            return MARKS[i] + (MARKS[i + 1] - MARKS[i]) * (at - i)
        }

        @JvmStatic
        fun progressOf(speed: Float, max: Int): Int {
            for (i in 0 until 4) {
                if (speed <= MARKS[i + 1]) {
                    val f = ((speed - MARKS[i]) / (MARKS[i + 1] - MARKS[i])).coerceIn(0f, 1f)
                    return ((i + f) * max / 4f).toInt()
                }
            }
            // Speeds above 2x put the bar at its end.
            return max
        }
    }
}


