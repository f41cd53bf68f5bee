/*
 * Shows a tip with close and restart buttons that fades in and hides itself after three seconds.
 * One main-thread handler holds the pending auto-hide. show and hide both cancel it first, so only
 * the latest countdown runs. init inflates the layout, finds the three views by ID and wraps them
 * in a hand-built binding. It starts the tip GONE, so show must be called before anything appears.
 */
package com.velvonor.module.player.video.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import com.velvonor.file.explorer.R
import databinding.StateCacheTipBinding

class StateCacheTipView(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    private val binding: StateCacheTipBinding

    /**
     * Runs on the main looper because the delayed hide touches views.
     */
    private val handler = Handler(Looper.getMainLooper())

    var onRestartClicked: (() -> Unit)? = null

    fun hide() {
        handler.removeCallbacks(hideRunnable)
        // The fade-out ends by setting GONE, so the hidden tip takes no layout space.
        binding.tipLayout.animate()
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.tipLayout.visibility = View.GONE
                }
            })
            .start()
    }

    /** Shows the tip and hides it again after 3 s; a new show restarts that countdown. */
    fun show() {
        handler.removeCallbacks(hideRunnable)
        binding.tipLayout.visibility = View.VISIBLE
        // The listener goes first: a hide still running ends when the fade-in starts, and must
        // not set the tip GONE then.
        binding.tipLayout.animate().setListener(null).alpha(1.0f).start()
        handler.postDelayed(hideRunnable, 3000L)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the pending hide so it does not animate a detached view.
        handler.removeCallbacks(hideRunnable)
    }

    private val hideRunnable: Runnable = Runnable {
        hide()
    }

    init {
        // Inflates straight into this FrameLayout, so findViewById below searches the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_state_cache_tip, this)

        @IdRes val tipLayoutId = R.id.state_cache_tip
        // Construction fails fast with the resource name if the layout lacks this view.
        val tipLayout = findViewById<LinearLayout>(tipLayoutId) ?: throw NullPointerException(
            "Missing required view with ID: ${resources.getResourceName(tipLayoutId)}"
        )

        @IdRes val closeBtnId = R.id.state_cache_tip_close
        val closeBtn = findViewById<ImageView>(closeBtnId) ?: throw NullPointerException(
            "Missing required view with ID: ${resources.getResourceName(closeBtnId)}"
        )

        @IdRes val restartBtnId = R.id.state_cache_tip_restart
        val restartBtn = findViewById<TextView>(restartBtnId) ?: throw NullPointerException(
            "Missing required view with ID: ${resources.getResourceName(restartBtnId)}"
        )

        binding = StateCacheTipBinding(
            this,
            tipLayout,
            closeBtn,
            restartBtn,
        )

        // Starts hidden; only show makes it visible.
        tipLayout.visibility = View.GONE
        closeBtn.setOnClickListener { hide() }
        restartBtn.setOnClickListener {
            // The tip is hidden before the restart callback runs, so the callback sees it already
            // fading out.
            hide()
            onRestartClicked?.invoke()
        }
    }
}
