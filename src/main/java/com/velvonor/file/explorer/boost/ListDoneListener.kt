/*
 * Marks the boost done once the result layout has slid in, so back leaves the screen, and
 * refreshes the status card with a payload.
 */
package com.velvonor.file.explorer.boost

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ListDoneListener(
    val activity: BoostActivity
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        activity.boostDone = true
        activity.adapter.notifyItemChanged(0, Any())
    }
}
