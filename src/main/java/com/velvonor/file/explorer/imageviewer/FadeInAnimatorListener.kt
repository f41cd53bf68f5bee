/*
 * Makes a view visible and fully transparent as its animation starts, so the fade toward opaque is
 * seen.
 */
package com.velvonor.file.explorer.imageviewer

class FadeInAnimatorListener(private val view: android.view.View) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: android.animation.Animator) {
        view.visibility = android.view.View.VISIBLE
        view.alpha = 0f
    }
}
