/*
 * Shows one ProgressTip at a time in a rounded card with a message, an action button and a close
 * button, fading the card in and out. show() closes any earlier tip, stores the new one in the tip
 * field, binds its data through bindTip(), fades the card in, may post an auto-hide timer and
 * registers a change listener on the tip. dismiss() cancels the timer, closes the current tip,
 * clears the field and fades the card out. The tip field and the hideRunnable posted on the
 * main-thread handler are the state these methods share.
 */
package com.velvonor.file.media.video.view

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
import anim.TipAnimatorListener
import callback.ViewCallback
import com.velvonor.file.explorer.R
import databinding.LayoutStateCacheTipBinding
import outline.TypedOutlineProvider
import task.ViewRunnable
import tip.ProgressTip
import tip.TipClickListener
import viewutil.ViewLookup

class ProgressTipView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Binding built by hand from the four child views looked up in init.
     */
    private val views: LayoutStateCacheTipBinding
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread; posting and removal use
     * this same handler and runnable.
     */
    private val handler: Handler
    private val hideRunnable: ViewRunnable

    var tip: ProgressTip? = null

    init {
        // Inflating with this view as the root attaches the layout's children directly to it, so
        // the lookups below search this view.
        LayoutInflater.from(context).inflate(R.layout.layout_state_cache_tip, this)

        // Every child of the inflated layout is required
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

        // A missing ID yields null and throws with the resource name; a view of another type fails
        // the cast instead.
        val action = ViewLookup.findChildViewById(this, R.id.action) as TextView?
            ?: throw missingView(R.id.action)
        val close = ViewLookup.findChildViewById(this, R.id.close) as ImageView?
            ?: throw missingView(R.id.close)
        val container = ViewLookup.findChildViewById(this, R.id.container) as LinearLayout?
            ?: throw missingView(R.id.container)
        val message = ViewLookup.findChildViewById(this, R.id.message) as TextView?
            ?: throw missingView(R.id.message)

        views = LayoutStateCacheTipBinding(action, close, container, message)
        handler = Handler(Looper.getMainLooper())
        hideRunnable = ViewRunnable(11, this)

        // The card starts hidden, and only show() makes it visible.
        views.container.visibility = View.GONE
        views.close.setOnClickListener(TipClickListener(this, 0))
        views.action.setOnClickListener(TipClickListener(this, 1))

        views.container.apply {
            // Clips the card's children to the shape supplied by the outline provider.
            clipToOutline = true
            outlineProvider = TypedOutlineProvider(6)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending hide so it cannot fire after the view has left the window.
        handler.removeCallbacks(hideRunnable)
    }

    fun show(d: ProgressTip) {
        // Cancels the previous tip's timer so it cannot hide the new tip early; the old tip is
        // then closed before it is replaced.
        handler.removeCallbacks(hideRunnable)
        tip?.onClose()
        tip = d
        bindTip()
        views.container.run {
            visibility = View.VISIBLE
            // Stops any running fade-out and clears its listener, so the dismiss listener does not
            // fire at the end of this fade-in.
            animate().cancel()
            animate().alpha(1f).setListener(null).start()
        }
        // A delay of zero or less means the tip stays until it is dismissed.
        if (d.getAutoHideDelay() > 0L) {
            handler.postDelayed(hideRunnable, d.getAutoHideDelay())
        }
        d.setOnChangedListener(ViewCallback(23, this))
    }

    fun dismiss() {
        handler.removeCallbacks(hideRunnable)
        // Keeps the old tip so it can be handed to the fade-out listener after the field is
        // cleared.
        val d = tip
        d?.onClose()
        tip = null
        views.container.run {
            // Only the alpha is animated here; visibility is not changed in this method.
            animate().alpha(0f).setListener(TipAnimatorListener(d, this@ProgressTipView, 4)).start()
        }
    }

    fun bindTip() {
        // Does nothing when no tip is set.
        tip?.let { d ->
            views.message.text = d.getMessage()
            val background = d.getBackground()
            // A null background falls back to the rounded translucent drawable.
            if (background == null) views.container.setBackgroundResource(R.drawable.player_transparent_black_round_bg) else views.container.background = background
            views.action.text = d.getActionText()
            views.action.visibility = View.VISIBLE
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
