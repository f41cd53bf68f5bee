/*
 * A FrameLayout that sweeps a bitmap band across its children from left to right. A repeating
 * animator moves the progress from 0 to 1.5 every 1.8 s. Each update invalidates the view, and
 * dispatchDraw paints the band over the children, but only while the animator is running.
 * onSizeChanged rescales the band to the view height, and the animator is paused on detach and
 * resumed on attach.
 */
package com.velvonor.file.explorer.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.velvonor.file.explorer.R;

import androidx.core.content.ContextCompat;

import java.util.Objects;

public class SimpleShimmerLayout extends FrameLayout {
    public static final int DEFAULT_VALUE = 0;

    public final Paint paint;
    public final ValueAnimator animator;
    public final Bitmap shimmerBitmap;
    public Bitmap scaledBitmap;

    public SimpleShimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the flag that lets a ViewGroup skip its own drawing.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The band's x is width × progress − band width. With a 400 px view and a 100 px band,
        // progress 0 gives −100 (hidden on the left) and 1.5 gives 500 (past the right edge).
        animator = ValueAnimator.ofFloat(0f, 1.5f);
        animator.setDuration(1800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // Each frame redraws the band at its new place.
        animator.addUpdateListener(animation -> invalidate());
        Drawable shimmerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_simple_shimmer);
        Objects.requireNonNull(shimmerDrawable);
        // The cast requires the drawable to be a BitmapDrawable. Any other drawable type throws
        // ClassCastException here.
        shimmerBitmap = ((BitmapDrawable) shimmerDrawable).getBitmap();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // scaledBitmap is null until a size with a non-zero band has been seen.
        if (scaledBitmap == null || animator == null || !animator.isRunning()) return;
        float progress = (float) animator.getAnimatedValue();
        int shimmerX = (int) (getWidth() * progress) - scaledBitmap.getWidth();
        canvas.drawBitmap(scaledBitmap, shimmerX, 0, paint);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only when paused, so an animator that was never started stays stopped.
        if (animator.isPaused()) {
            animator.resume();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.pause();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The width-to-height ratio is integer-divided before scaling. A 300×100 bitmap at height
        // 48 gives 3 × 48 = 144 px, and a ratio below 1 yields 0, which takes the else branch.
        int shimmerWidth = shimmerBitmap.getWidth() / shimmerBitmap.getHeight() * getHeight();
        int shimmerHeight = getHeight();
        // Height is 0 before the first layout, so no bitmap is created then.
        if (shimmerWidth > 0 && shimmerHeight > 0) {
            scaledBitmap = Bitmap.createScaledBitmap(shimmerBitmap, shimmerWidth, getHeight(), false);
        } else {
            scaledBitmap = null;
        }
    }
}
