/*
 * Reacts to the end of the boost completion animation: it detaches itself, then runs a reveal that
 * fades out the animation and status text, shows the result list and slides the result layout into
 * place. When the activity holds a pending interstitial, the reveal waits until the ad step
 * reports through ContinueCallback, and the pending ad is cleared afterwards.
 */
package com.velvonor.file.explorer.boost

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.velvonor.file.explorer.R
import common.AdCallback
import app.util.UiUtils

class BoostCompleteListener(
    val activity: BoostActivity,
    val view: LottieAnimationView
) : AnimatorListenerAdapter() {

    class ContinueCallback(val callback: () -> Unit) : AdCallback() {
        // The reveal runs once the ad step is over, whether the ad was shown, skipped or failed.
        override fun onResult(action: String?) {
            callback()
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        // If the activity is gone nothing runs and the listener stays attached.
        if (UiUtils.isActivityGone(activity)) {
            return
        }
        view.removeAnimatorListener(this)

        // Fades out the animation and slides the result list in
        val reveal = {
            view.animate()
                .alpha(0f)
                .start()

            activity.resultRecyclerView.visibility = View.VISIBLE
            activity.statusText.animate()
                .alpha(0f)
                .start()

            activity.findViewById<View>(R.id.result_layout)!!.animate()
                .translationY(0f)
                .setListener(ListDoneListener(activity))
                .start()
        }
        val pendingAd = activity.pendingInterstitial
        if (pendingAd == null) {
            reveal.invoke()
            return
        }
        pendingAd.handle(activity, ContinueCallback(reveal))
        activity.pendingInterstitial = null
    }
}
