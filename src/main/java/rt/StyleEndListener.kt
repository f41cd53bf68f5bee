package rt

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.velvonor.module.player.video.view.CustomSeekBar

/** At the end of a style animation the seek bar draws its current state's style exactly. */
class StyleEndListener(private val bar: CustomSeekBar) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        bar.mSnapshot = bar.styleForState(bar.getNextState()).snapshot()
        bar.invalidate()
    }
}
