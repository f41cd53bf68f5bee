/*
 * Shows its first child and animates its own height when visibility changes, sliding the child
 * open or shut over 200 ms. setVisibility records the requested value in targetVisibility and runs
 * the animator from 0 to 1 for showing or from 1 to 0 for GONE. While the animator runs, onMeasure
 * scales the child's height by the animated value, and each accepted change notifies the
 * registered listener.
 */
package com.velvonor.file.explorer.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.AnimatorEndListener;
import unnamed.AnimatorUpdateCallback;
import unnamed.DocumentRootVisibilityListener;
import unnamed.OnVisibleChangedListener;

public class SlideAnimationContainer extends ViewGroup {
    public static final int VISIBLE = 0;
    public OnVisibleChangedListener visibilityListener;
    public final ValueAnimator animator = new ValueAnimator();
    public final AnimatorEndListener animatorEndListener = new AnimatorEndListener(14, this);
    /**
     * Requested visibility, which can differ from the real one while a hide runs; it starts from
     * the view's visibility at construction.
     */
    public int targetVisibility = this.getVisibility();

    public SlideAnimationContainer(Context context) {
        this(context, null);
    }

    public SlideAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.animator.addUpdateListener(new AnimatorUpdateCallback(7, this));
        this.animator.setDuration(200L);
    }

    /**
     * Applies visibility directly, without going through the animating override below.
     */
    public final void setVisibilityDirect(int v) {
        super.setVisibility(v);
    }

    public int getTargetVisibility() {
        return this.targetVisibility;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the first child is placed, at the origin with its measured size.
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All children are measured, but only the first decides the size; with no children the
        // container is 0 by 0.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() <= 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        View child = getChildAt(0);
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator.isRunning()) {
            // While animating, the height follows the animated fraction
            float height = child.getMeasuredHeight();
            // For example, a child height of 300 at animated value 0.4 gives 120.
            setMeasuredDimension(child.getMeasuredWidth(), (int) ((Float) valueAnimator.getAnimatedValue() * height));
        } else {
            setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    public void setOnVisibleChangedListener(OnVisibleChangedListener visibleChangedListener) {
        this.visibilityListener = visibleChangedListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Repeating the current target does nothing, so a running animation is not restarted.
        if (this.targetVisibility != visibility) {
            this.targetVisibility = visibility;
            // The end listener is removed before cancel, because cancelling a ValueAnimator also
            // fires onAnimationEnd; an interrupted hide therefore skips its end handling.
            this.animator.removeListener(this.animatorEndListener);
            this.animator.cancel();
            // For GONE the real visibility is left unchanged while the view shrinks, and only then
            // is the end listener attached. Other values are applied at once, so the child is
            // visible while it grows.
            if (visibility == 8) {
                this.animator.addListener(this.animatorEndListener);
                this.animator.setFloatValues(new float[]{1.0f, 0.0f});
            }
            else {
                this.setVisibilityDirect(visibility);
                this.animator.setFloatValues(new float[]{0.0f, 1.0f});
            }
            this.animator.start();
            OnVisibleChangedListener listener = this.visibilityListener;
            if (listener != null) {
                ((DocumentRootVisibilityListener) listener).rootView.onSlideVisibilityChanged();
            }
        }
    }
}
