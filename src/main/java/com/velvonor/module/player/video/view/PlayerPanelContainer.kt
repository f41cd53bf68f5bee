/*
 * Hosts one slide-in panel over the player and animates it in and out by re-laying it out. A 0→1
 * ValueAnimator drives the motion: each frame requests layout, and onLayout offsets every child by
 * its measured height or width times the current progress. addPanel swaps in the new panel,
 * inflates and binds it, then plays the animator forward, and onShown fires at the end. hide plays
 * it in reverse, and at the end it clears the views, dismisses the panel and fires onHidden.
 * attachToController must run before addPanel, which reads the lateinit controller.
 */
package com.velvonor.module.player.video.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import com.velvonor.module.player.video.VideoPlayerController
import playerpanel.PlayerPanel
import playercontrol.ControlListener
import playerui.PanelListener
import playerui.SlideDirection

class PlayerPanelContainer(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs, -1), View.OnClickListener, ControlListener {

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * Lateinit: addPanel reads it, so any panel shown before attachToController throws
     * UninitializedPropertyAccessException.
     */
    lateinit var videoPlayerController: VideoPlayerController

    private var panelListener: PanelListener? = null

    fun setPanelListener(listener: PanelListener) {
        panelListener = listener
    }

    private var currentPanelView: ViewGroup? = null

    var slideDirection = SlideDirection.FromBottom

    /**
     * Its animated value is the visible fraction of the panel; start() plays 0→1 to show and
     * reverse() plays back to 0 to hide.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f)

    // True while the slide-out animation runs, so a repeated hide does not reverse it again.
    private var isHiding = false

    /**
     * Null whenever no panel is attached; it is only a cast of currentPanelView.
     */
    val currentPanel: PlayerPanel?
        get() = currentPanelView as PlayerPanel?

    fun hide() {
        if (isHiding) return
        isHiding = true
        // Runs once the reverse animation has finished.
        val onHidden = {
            isHiding = false
            removeAllViews()
            currentPanel?.onDismiss()
            currentPanelView = null
            isEnabled = false
            panelListener?.onHidden()
        }
        // Clears the end listener set by addPanel so onShown does not fire when the reverse ends;
        // the update listener from init is separate and stays.
        animator.removeAllListeners()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onHidden()
            }
        })
        // Reverses from the current value, so hiding a panel that is still sliding in turns it
        // back from mid-way; onHidden dismisses the panel before clearing currentPanelView.
        animator.reverse()
    }

    override fun attachToController(controller: VideoPlayerController) {
        videoPlayerController = controller
    }

    fun showPanel(panel: PlayerPanel) {
        slideDirection = SlideDirection.FromBottom
        addPanel(panel, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    // 在這個框架下，一次只會有一個panel。
    fun addPanel(panel: PlayerPanel, layoutParams: LayoutParams) {
        removeAllViews()

        // The previous panel is dismissed before the field is overwritten, so it is not leaked
        // undismissed.
        currentPanelView?.let {
            (it as PlayerPanel).onDismiss()
        }

        // The panel must also be a ViewGroup, or this cast throws ClassCastException.
        currentPanelView = panel as ViewGroup

        // The panel gets the landscape flag and a callback that hides this container, so it can
        // close itself.
        val panelView = panel.createView(
            LayoutInflater.from(context),
            this,
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            { hide() }
        )

        addView(panelView, layoutParams)

        panel.bindToVideoController(videoPlayerController)

        animator.removeAllListeners()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                panelListener?.onShown()
            }
        })
        // addPanel has already dropped the end listener of any hide in progress, so onHidden will
        // not run; resetting the flag lets a later hide work.
        isHiding = false
        animator.start()

        // hide turns this off again once the slide-out ends.
        isEnabled = true
    }

    /**
     * The container registers itself as its own click listener in init, so a tap on it outside the
     * panel closes the panel.
     */
    override fun onClick(v: View) {
        hide()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no panel attached, touches are not consumed and reach the views below.
        if (childCount == 0) return false
        return super.onTouchEvent(event)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (childCount == 0) return false
        return super.onInterceptTouchEvent(event)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val w = right - left
        val h = bottom - top

        // Slides the child up from the bottom edge as the animation progresses.
        val fromBottom: (View) -> Unit = { child ->
            val progress = animator.animatedValue as Float
            val childTop = h - (child.measuredHeight * progress).toInt()
            child.layout(0, childTop, w, childTop + child.measuredHeight)
        }

        // Slides the child in from the side edge as the animation progresses.
        val fromSide: (View) -> Unit = { child ->
            val progress = animator.animatedValue as Float
            val childLeft = w - (child.measuredWidth * progress).toInt()
            child.layout(childLeft, 0, childLeft + child.measuredWidth, h)
        }

        for (child in children) {
            when (slideDirection) {
                // Example: h = 1000, child height 400, progress 0.5 gives childTop = 1000 − 200 =
                // 800, so the top half of the panel shows.
                SlideDirection.FromBottom -> {
                    fromBottom(child)
                }

                SlideDirection.FromRight -> {
                    fromSide(child)
                }

                // Slides from the side in landscape and from the bottom in any other orientation.
                SlideDirection.FromOrientation -> {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fromSide(child)
                    } else {
                        fromBottom(child)
                    }
                }
            }
        }
    }

    init {
        // Each animation frame triggers onLayout, which reads the new progress.
        animator.addUpdateListener {
            requestLayout()
        }
        setOnClickListener(this)
    }


}
