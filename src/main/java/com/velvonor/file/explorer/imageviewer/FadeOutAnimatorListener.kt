/*
 * Hides a view with GONE once its fade animation ends, so it stops taking layout space.
 */
package com.velvonor.file.explorer.imageviewer

class FadeOutAnimatorListener(private val view: android.view.View) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator) {
        view.visibility = android.view.View.GONE
    }
}
