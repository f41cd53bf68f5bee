/*
 * Wraps one scrollable child and, from onInterceptTouchEvent, tells the parent whether it may
 * intercept, so the child keeps gestures along its orientation while cross-axis moves go to the
 * parent. It never steals touches itself: it always returns the FrameLayout default result.
 * orientation 0 is horizontal and 1 is vertical; any other value makes canScrollInDirection throw.
 */
package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.util.UiUtils;

public final class NestedScrollableHost extends FrameLayout {
    public int orientation;
    public final int touchSlop;
    public float initialX;
    public float initialY;
    /**
     * Cached at construction and refreshed when the configuration changes.
     */
    public boolean rtl = UiUtils.isRtl(this.getContext());

    public NestedScrollableHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 1.5 times the system slop, truncated, so 8 becomes 12.
        this.touchSlop = (int) ((float) ViewConfiguration.get(context).getScaledTouchSlop() * 1.5f);
    }

    public NestedScrollableHost(Context context) {
        super(context);
        this.touchSlop = (int) ((float) ViewConfiguration.get(context).getScaledTouchSlop() * 1.5f);
    }

    private final View getChild() {
        return this.getChildCount() != 0 ? this.getChildAt(0) : null;
    }

    public final boolean canScrollInDirection(float direction, int orientation) {
        // Direction is a finger delta, and its sign is negated, so a move of +30 checks whether
        // the child can scroll in direction -1. Only the first child is consulted, and with no
        // child the answer is false.
        int scrollDirection = -((int) Math.signum(direction));
        switch (orientation) {
            case 0: {
                View child = this.getChild();
                return child != null && child.canScrollHorizontally(scrollDirection);
            }
            case 1: {
                View child = this.getChild();
                return child != null && child.canScrollVertically(scrollDirection);
            }
            default: {
                throw new kotlin.NoWhenBranchMatchedException();
            }
        }
    }

    public final int getOrientation() {
        return this.orientation;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int orientation = this.orientation;
        // Nothing is steered unless the child can scroll at least one way along the orientation.
        if (this.canScrollInDirection(-1.0f, orientation) || this.canScrollInDirection(1.0f, this.orientation)) {
            // This is a horizontal check whatever the orientation: while the child can scroll back
            // toward its start (left in LTR, right in RTL), the parent is barred on every event.
            if (this.canScrollInDirection(this.rtl ? -1.0f : 1.0f, 0)) {
                this.getParent().requestDisallowInterceptTouchEvent(true);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.initialX = event.getX();
                this.initialY = event.getY();
                // On down the parent is barred at once, and the start point is kept for the slop
                // test on later moves.
                this.getParent().requestDisallowInterceptTouchEvent(true);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float dx = event.getX() - this.initialX;
                float dy = event.getY() - this.initialY;
                boolean horizontal = this.orientation == 0;
                // The component along the orientation is halved, so a cross-axis move wins with
                // less travel. For a horizontal host with slop 12, dx 20 and dy 15 give 10 and 15;
                // 15 exceeds both the slop and 10, so the parent may intercept.
                float scaledDx = Math.abs(dx) * (horizontal ? 0.5f : 1.0f);
                float scaledDy = Math.abs(dy) * (horizontal ? 1.0f : 0.5f);
                if (scaledDx > this.touchSlop || scaledDy > this.touchSlop) {
                    // Movement across the own orientation goes back to the parent
                    if (horizontal == scaledDy > scaledDx) {
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        // Along the orientation, the parent stays barred only while the child can
                        // still scroll the way the finger moves.
                        if (this.canScrollInDirection(horizontal ? dx : dy, this.orientation)) {
                            this.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            this.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    public final void setOrientation(int n) {
        this.orientation = n;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.rtl = UiUtils.isRtl(this.getContext());
    }
}
