package com.velvonor.module.player.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

class VideoCommonMsgView(
    context: Context,
    attrs: AttributeSet?,
) : AppCompatTextView(context, attrs) {

    companion object {
        private const val DEFAULT_DELAY = 3000L
    }

    /**
     * Only hides the view. Alpha stays at 1 for the next message.
     */
    private val hideRunnable = Runnable {
        visibility = View.GONE
    }

    // A positive delay hides the message again after that many milliseconds.
    fun showMessage(animation: Boolean, msg: String, delay: Long = DEFAULT_DELAY) {
        // Remove any previous removal callbacks, ensuring only the latest delay is applied.
        removeCallbacks(hideRunnable)

        // Set the message.
        text = msg

        if (animation) {
            // Clearing the listener stops an end action left on the shared view animator from
            // firing.
            animate()
                .alpha(1f)
                .setListener(null)
                .also { it.start() }
        } else {
            alpha = 1f
        }

        // With a zero or negative delay, the message stays visible until the next call.
        if (delay > 0) {
            // Set a new removal callback with the delay.
            postDelayed(hideRunnable, delay)
        }
        visibility = View.VISIBLE
    }

    override fun onDetachedFromWindow() {
        // Removed so the hide can't run after the view leaves the window.
        removeCallbacks(hideRunnable)
        super.onDetachedFromWindow()
    }
}
