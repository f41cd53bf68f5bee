/*
 * Draws the feedback overlay for a fast seek: a translucent dark panel clipped to an outline, a
 * darker circle that grows from the touch point while revealAnimator runs, and a white time label
 * centred in the left or right third. onLayout reads seekMode to pick the third, and dispatchDraw
 * reads touchPoint for the circle centre. The animated value, running from 0 to 1, scales the
 * circle radius. The animator's update and end listeners are the q93 and ra objects attached in
 * the constructor.
 */
package com.velvonor.file.media.video.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import java.util.Iterator;

import unnamed.k5;
import unnamed.ks1;
import unnamed.q93;
import unnamed.ra;
import unnamed.up1;

public final class FastSeekIndicator extends ViewGroup {

    public static final int INITIAL_STATE = 0;

    /**
     * Black at alpha 56, painted over the alpha 38 background, so the circle shows as a darker
     * region.
     */
    public final int overlayColor;
    public final PointF touchPoint;
    public final Paint circlePaint;
    public final TextView timeLabel;
    /**
     * A value of 2 puts the label in the right third; 1 or any other value puts it in the left
     * third.
     */
    public int seekMode;
    public int pendingSeekMode;
    public final Handler mainHandler;
    public final ks1 hideAction;

    public final ValueAnimator revealAnimator;

    public FastSeekIndicator(Context context) {
        this(context, null);
    }

    public FastSeekIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastSeekIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int backgroundColor = Color.argb(38, 0, 0, 0);
        overlayColor = Color.argb(56, 0, 0, 0);

        touchPoint = new PointF();
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        seekMode = 1;

        TextView child = new TextView(getContext());
        child.setTextSize(14.0F);
        child.setTextColor(-1);
        child.setGravity(Gravity.CENTER);

        // The params ask for wrap-content width and match-parent height, but onMeasure ignores
        // them and measures the label unspecified.
        addView(child, -2, -1);
        timeLabel = child;
        mainHandler = new Handler(Looper.getMainLooper());
        hideAction = new ks1(29, this);

        // Runs from 0 to 1 over 400 ms with ease-in-out; its current value is the fraction of the
        // maximum radius that dispatchDraw uses.
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(0.0F, 1.0F);
        animator.setDuration(400L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new q93(2, this));
        animator.addListener(new ra(6, this));

        revealAnimator = animator;

        ViewGroup container = this;
        // Clipping to the up1 outline also clips the reveal circle, so a radius larger than the
        // view never draws outside it.
        container.setOutlineProvider(new up1(1, this));
        container.setClipToOutline(true);

        container.setBackgroundColor(backgroundColor);
    }

    @Override
    public final void onMeasure(
            int widthMeasureSpec,
            int heightMeasureSpec
    ) {
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = MeasureSpec.getSize(heightMeasureSpec);

        // only the first child is measured, without constraints
        Iterator children = new k5(7, this);
        View view = (View) (children.hasNext() ? children.next() : null);
        if (view != null) {
            // Unspecified specs let the label take its natural text size, which onLayout then uses
            // to centre it.
            view.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
        }

        // The view itself always takes the full size offered by both specs, whatever their mode.
        setMeasuredDimension(totalWidth, totalHeight);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        Paint paint = circlePaint;
        paint.setColor(overlayColor);

        int height = getHeight();
        float startX = touchPoint.x;
        float startY = touchPoint.y;

        Float progress = (Float) revealAnimator.getAnimatedValue();

        // This is the diagonal of a region one third wide and full height. For width 900 and
        // height 400 it is sqrt(400*400 + 300*300) = 500, so at progress 1 the circle radius is
        // 500.
        double maxDistance = Math.sqrt(
                (double) (getHeight() * height) +
                        (getWidth() / 3.0 * getWidth() / 3.0)
        );
        float currentRadius = progress * (float) maxDistance;

        canvas.drawCircle(startX, startY, currentRadius, paint);

        // Children draw after the circle so the time label stays on top.
        super.dispatchDraw(canvas);
    }

    @Override
    public final void onLayout(
            boolean changed,
            int left,
            int top,
            int right,
            int bottom
    ) {
        // With width 900, seekMode 2 gives an xOffset of 600 and any other mode gives 0.
        int xOffset = (seekMode == 2) ?
                (int) ((float) getWidth() * 2.0F / 3.0F) : 0;

        int labelWidth = getWidth() / 3;

        View label = timeLabel;
        // Centres the label in a column one third wide. Width 900 gives a 300 column, and a
        // 120-wide label starts 90 into it, which is x 690 in the right third.
        int centerX = (labelWidth - label.getMeasuredWidth()) / 2;
        int finalX = xOffset + centerX;
        int finalY = (getHeight() - label.getMeasuredHeight()) / 2;

        // timeLabel is the only child this class adds, so the first child here is expected to be
        // it, laid out using timeLabel's measured width and height.
        Iterator children = new k5(7, this);
        View view = (View) (children.hasNext() ? children.next() : null);
        if (view != null) {
            view.layout(
                    finalX,
                    finalY,
                    label.getMeasuredWidth() + finalX,
                    label.getMeasuredHeight() + finalY
            );
        }
    }
}
