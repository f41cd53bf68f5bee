/*
 * Shows a tip panel with a close button and a restart button, and fades it away when either is
 * tapped. The restart button first calls onRestartClicked, if one is set, and then hides the tip.
 * Hiding fades the inner container to alpha 0 and, when the fade ends, sets this whole view to
 * GONE. The main-looper handler may hold hideTask; both hideTip and onDetachedFromWindow remove it
 * so that it cannot run again.
 */
package com.velvonor.file.media.video.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.d
import com.velvonor.file.explorer.R
import rs.TipViewHolder
import xw.RestartCallback

class StateCacheTipView
constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val tipViews: TipViewHolder
    private val handler = Handler(Looper.getMainLooper())
    val hideTask = Runnable { hideTip() }
    var onRestartClicked: RestartCallback? = null

    fun hideTip() {
        // Drops any pending hideTask, so a hide already queued does not repeat after a manual
        // hide.
        handler.removeCallbacks(hideTask)
        tipViews.container
            .animate()
            .alpha(0f)
            .setListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Inside the listener, visibility refers to the enclosing
                        // StateCacheTipView, so the outer view goes GONE and not only the faded
                        // container.
                        visibility = GONE
                    }
                }
            )
            .start()
    }

    init {
        // Passing this as the root attaches the inflated children directly to this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_state_cache_tip, this)
        // Each required child must exist in the inflated layout.
        val container =
            d.m(R.id.state_cache_tip, this) as LinearLayout?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + resources.getResourceName(R.id.state_cache_tip)
                )
        // The cast to a nullable type lets a null result reach the elvis operator, which throws
        // with the resource name.
        val closeButton =
            d.m(R.id.state_cache_tip_close, this) as ImageView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + resources.getResourceName(R.id.state_cache_tip_close)
                )
        val restartButton =
            d.m(R.id.state_cache_tip_restart, this) as TextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + resources.getResourceName(R.id.state_cache_tip_restart)
                )
        // Only the container is stored; the buttons stay reachable only through their click
        // listeners.
        val viewHolder = TipViewHolder()
        viewHolder.container = container
        tipViews = viewHolder
        // Starts hidden, while the outer view keeps its own visibility.
        container.visibility = GONE
        closeButton.setOnClickListener {
            hideTip()
        }
        restartButton.setOnClickListener {
            // Runs before hiding; with no callback set, the tap still hides the tip.
            onRestartClicked?.invoke()
            hideTip()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Keeps a queued hide from running after the view has left the window.
        handler.removeCallbacks(hideTask)
    }
}
