/*
 * Hosts page content and a sliding drawer, moving the drawer with a DragHelper built on first use
 * and painting a black scrim whose strength follows how far the drawer is open. Every child
 * carries DrawerLayoutParams. onLayout places gravity-0 children at their margins and slides any
 * other child horizontally by its openness, mirrored for right-to-left layouts.
 * onInterceptTouchEvent decides whether a gesture belongs to the drawer, and onTouchEvent forwards
 * it to the DragHelper and closes an open drawer on a tap outside it. openDrawer, closeDrawer and
 * tap-to-close start a smooth slide, and computeScroll keeps stepping it frame by frame until the
 * helper stops settling.
 */
package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ApiLevels;
import unnamed.ChildViewIterator;
import unnamed.DragHelper;
import unnamed.DrawerDragCallback;
import unnamed.DrawerLayoutParams;
import unnamed.Failures;
import unnamed.InsetsHelper;
import unnamed.LazyInitializer;
import unnamed.LazyValue;
import unnamed.UiUtils;

public final class HomeDrawerLayout extends FrameLayout {

    /**
     * Every use in this class goes through getDragHelper, so the helper is only created when
     * something first needs it.
     */
    public final LazyValue dragHelperLazy = new LazyValue(new LazyInitializer(28, this));
    public final ArrayList drawerViews = new ArrayList();

    /**
     * Position of the last ACTION_DOWN, used by both touch handlers to tell a tap or small move
     * (within touch slop) from a drag.
     */
    public final PointF downPoint = new PointF();

    /**
     * Region where a drag may start; null means the whole layout counts (see isInDragArea).
     */
    public RectF dragArea;

    /**
     * Set once a gesture has been handed to the drag helper, so later events of the same gesture
     * keep flowing to it; cleared on down, and by onTouchEvent on up or cancel.
     */
    public boolean dragging;
    /**
     * Set when a move heads towards the closing side outside a drawer; while it is set,
     * onInterceptTouchEvent returns false for the rest of the gesture. It is cleared on down, up
     * and cancel.
     */
    public boolean ignoreGesture;
    /**
     * While true, both touch handlers return false at once.
     */
    public boolean touchLocked;

    public HomeDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeDrawerLayout(Context context) {
        super(context);
    }

    public static final DragHelper accessDragHelper(HomeDrawerLayout layout) {
        return layout.getDragHelper();
    }

    /**
     * Configures a new DragHelper: tracking edge 2 for right-to-left and 1 otherwise, touch slop
     * scaled by 1.0 and so unchanged, and a minimum velocity of 400 scaled by screen density, e.g.
     * 1100 at density 2.75.
     */
    public static final DragHelper createDragHelper(HomeDrawerLayout layout) {
        DrawerDragCallback callback = new DrawerDragCallback(1, layout);
        DragHelper helper = new DragHelper(layout.getContext(), layout, callback);
        helper.touchSlop = (int) (1.0f * helper.touchSlop);
        helper.trackingEdges = layout.isRtl() ? 2 : 1;
        helper.minVelocity = 400.0f * layout.getResources().getDisplayMetrics().density;
        return helper;
    }

    private final DragHelper getDragHelper() {
        return (DragHelper) this.dragHelperLazy.getValue();
    }

    /**
     * Slides the drawer fully off-screen, keeping its top: to x = layout width in RTL (just past
     * the right edge), otherwise to minus its own width (just past the left edge). Views without
     * DrawerLayoutParams are ignored, and invalidate gets computeScroll running to animate the
     * slide.
     */
    public static void closeDrawer(HomeDrawerLayout layout, View drawerView) {
        if (!(drawerView.getLayoutParams() instanceof DrawerLayoutParams)) {
            return;
        }
        boolean rtl = layout.isRtl();
        layout.getDragHelper().smoothSlideViewTo(drawerView, rtl ? layout.getMeasuredWidth() : -drawerView.getMeasuredWidth(), drawerView.getTop());
        layout.invalidate();
    }

    /**
     * Slides the drawer to its open position: flush with the right edge in RTL (layout width minus
     * drawer width), otherwise at x 0.
     */
    public static void openDrawer(HomeDrawerLayout layout, View drawerView) {
        if (!(drawerView.getLayoutParams() instanceof DrawerLayoutParams)) {
            return;
        }
        boolean rtl = layout.isRtl();
        layout.getDragHelper().smoothSlideViewTo(drawerView, rtl ? layout.getMeasuredWidth() - drawerView.getMeasuredWidth() : 0, drawerView.getTop());
        layout.invalidate();
    }

    /**
     * Only DrawerLayoutParams pass, so onLayout and the touch code can cast every child's params;
     * any other params are rebuilt through the generateLayoutParams overloads.
     */
    @Override
    public final boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof DrawerLayoutParams;
    }

    @Override
    public final void computeScroll() {
        super.computeScroll();
        // continueSettling reports whether a slide is still moving; posting another frame calls
        // computeScroll again, so the animation steps until it returns false.
        if (this.getDragHelper().continueSettling()) {
            this.postInvalidateOnAnimation();
        }
    }

    @Override
    public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
        ViewGroup.LayoutParams layoutParams = child == null ? null : child.getLayoutParams();
        if (layoutParams instanceof DrawerLayoutParams && ((DrawerLayoutParams) layoutParams).isDrawer()) {
            // Black scrim behind the drawer, half as opaque as the drawer is open
            float channel = 0.0f;
            // For example, openness 1 gives alpha 128 and openness 0.5 gives 64, with all colour
            // channels 0. The scrim is painted just before the drawer child, so it dims everything
            // drawn earlier but not the drawer itself.
            canvas.drawColor(((int) (((DrawerLayoutParams) layoutParams).openness * 0.5f * 255.0f + 0.5f)) << 24 | ((int) (channel * 255.0f + 0.5f)) << 16 | ((int) (channel * 255.0f + 0.5f)) << 8 | ((int) (channel * 255.0f + 0.5f)));
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Returns the first child whose params mark it as a drawer, whether or not it is open, or null
     * when there is none.
     */
    public final View findOpenDrawer() {
        Iterator iterator = new ChildViewIterator(7, this);
        while (iterator.hasNext()) {
            View child = (View) iterator.next();
            if (((DrawerLayoutParams) child.getLayoutParams()).isDrawer()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public final FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new DrawerLayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    public final FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        Context context = this.getContext();
        DrawerLayoutParams layoutParams = new DrawerLayoutParams(context, attrs);
        // layout_gravity is read explicitly into gravity, defaulting to 0; onLayout treats 0 as
        // content and any other value as a child slid by openness.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_gravity}, 0, 0);
        layoutParams.gravity = ta.getInt(0, 0);
        ta.recycle();
        return layoutParams;
    }

    @Override
    public final ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new DrawerLayoutParams((FrameLayout.LayoutParams) super.generateLayoutParams(lp));
    }

    public final RectF getDragArea() {
        return this.dragArea;
    }

    /**
     * True only when a drawer exists and its openness is above 0.
     */
    public final boolean isDrawerOpening() {
        View drawer = this.findOpenDrawer();
        ViewGroup.LayoutParams layoutParams = drawer == null ? null : drawer.getLayoutParams();
        return (layoutParams instanceof DrawerLayoutParams ? ((DrawerLayoutParams) layoutParams).openness : 0.0f) > 0.0f;
    }

    /**
     * True while a drawer is partly or fully open and the helper's drag state is non-zero.
     */
    public final boolean isDrawerSettling() {
        return this.isDrawerOpening() && this.getDragHelper().dragState != 0;
    }

    /**
     * Accepts the touch when no drag area is set, when the touch falls inside the area, or, when
     * ApiLevels.atLeastR holds, when its x lies within the left system-gesture inset; for example,
     * inset 48 and x 30 passes.
     */
    public final boolean isInDragArea(MotionEvent event) {
        return this.dragArea == null || this.dragArea.contains(event.getX(), event.getY()) || ApiLevels.atLeastR && InsetsHelper.getLeft(this.getRootWindowInsets().getInsets(WindowInsets.Type.systemGestures())) >= event.getX();
    }

    public final boolean isRtl() {
        return UiUtils.isRtl(this.getContext());
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (event != null && !this.touchLocked) {
            View drawer = this.findOpenDrawer();
            View touchedView = this.getDragHelper().findTopChildUnder((int) event.getX(), (int) event.getY());
            ViewGroup.LayoutParams touchedParams = touchedView == null ? null : touchedView.getLayoutParams();
            // tappingView means the touch lands on a drawer. drawerOpen means the first drawer has
            // openness above 0, and having no drawer counts as -1.
            boolean tappingView = touchedParams instanceof DrawerLayoutParams && ((DrawerLayoutParams) touchedParams).isDrawer();
            ViewGroup.LayoutParams drawerParams = drawer == null ? null : drawer.getLayoutParams();
            boolean drawerOpen = (drawerParams instanceof DrawerLayoutParams ? ((DrawerLayoutParams) drawerParams).openness : -1.0f) > 0.0f;
            // tappingEdge starts true for a touch outside an open drawer, so a tap on the scrim is
            // taken over and reaches onTouchEvent, which closes the drawer.
            boolean tappingEdge = drawerOpen && !tappingView;
            switch (event.getActionMasked()) {
                // Action 0 is down: a new gesture clears both flags and records its start point.
                case 0: {
                    this.ignoreGesture = false;
                    this.dragging = false;
                    this.downPoint.set(event.getX(), event.getY());
                    break;
                }
                // Up (1) and cancel (3) end the gesture, so the next gesture is no longer ignored.
                case 1:
                case 3: {
                    this.ignoreGesture = false;
                    break;
                }
                case 2: {
                    if (!tappingEdge) {
                        float dx = event.getX() - this.downPoint.x;
                        float dy = event.getY() - this.downPoint.y;
                        int slop = this.getDragHelper().touchSlop;
                        // Comparing squared distances avoids a square root. For example, slop 8,
                        // dx 10 and dy 3 give 109 > 64, so the finger has moved; in LTR drag is
                        // -10, not a closing move, and since 100 > 9 the mostly horizontal move is
                        // intercepted.
                        if (dx * dx + dy * dy > slop * slop) {
                            // A swipe towards the closing side outside a drawer is left to the children
                            float drag = this.isRtl() ? dx : -dx;
                            if (drag > 0.0f && !tappingView) {
                                this.ignoreGesture = true;
                                return false;
                            }
                            if (dx * dx > dy * dy) {
                                tappingEdge = true;
                            }
                        }
                    }
                }
            }
            // Unless the gesture is ignored, the DragHelper gets a say when the touch is in the
            // drag area, on a drawer, or while a drawer is open. Intercepting marks dragging, so
            // onTouchEvent keeps feeding the helper.
            if (!this.ignoreGesture) {
                if ((this.isInDragArea(event) || tappingView || drawerOpen) && this.getDragHelper().shouldInterceptTouchEvent(event)) {
                    tappingEdge = true;
                }
                if (tappingEdge) {
                    this.dragging = true;
                }
                return tappingEdge;
            }
        }
        return false;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        Iterator iterator = new ChildViewIterator(7, this);
        while (iterator.hasNext()) {
            View child = (View) iterator.next();
            if (child.getVisibility() == 0) {
                DrawerLayoutParams layoutParams = (DrawerLayoutParams) child.getLayoutParams();
                int width = child.getMeasuredWidth();
                // Gravity-0 children sit at their left and top margins at their measured size.
                if (layoutParams.gravity == 0) {
                    int startL = layoutParams.leftMargin;
                    int startR = width + startL;
                    int top = layoutParams.topMargin;
                    int bottom = child.getMeasuredHeight() + top;
                    child.layout(startL, top, startR, bottom);
                } else {
                    // The drawer's x follows openness. In LTR, left = -width + width × openness,
                    // so width 300 at openness 0.5 gives -150 and openness 1 gives 0. In RTL the
                    // drawer enters from the right edge instead. The int casts truncate fractions.
                    int endL = this.isRtl() ? this.getMeasuredWidth() - (int) (width * layoutParams.openness) : -width + (int) (width * layoutParams.openness);
                    int endR = width + endL;
                    int top = layoutParams.topMargin;
                    int bottom = child.getMeasuredHeight() + top;
                    child.layout(endL, top, endR, bottom);
                }
            }
        }
        // edgeSize is reset to the current width on every layout pass.
        this.getDragHelper().edgeSize = this.getWidth();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event == null || this.touchLocked) {
            return false;
        }
        // The event reaches the helper before the switch, so an ACTION_DOWN inside the drag area
        // is delivered even though dragging is cleared just below.
        if (this.isInDragArea(event) || this.dragging || this.isDrawerOpening() || this.isDrawerSettling()) {
            this.dragging = true;
            this.getDragHelper().processTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case 0: {
                this.ignoreGesture = false;
                this.dragging = false;
                this.downPoint.set(event.getX(), event.getY());
                // Returning true for down keeps the rest of the gesture coming to this view.
                return true;
            }
            case 1:
            case 3: {
                this.dragging = false;
                View touchedView = this.getDragHelper().findTopChildUnder((int) event.getX(), (int) event.getY());
                ViewGroup.LayoutParams layoutParams = touchedView == null ? null : touchedView.getLayoutParams();
                // Only an up or cancel over a non-drawer child, with less movement than touch slop
                // since down, counts as a tap. The first drawer with openness above 0 is then slid
                // off-screen the same way closeDrawer does it.
                if (layoutParams instanceof DrawerLayoutParams && !((DrawerLayoutParams) layoutParams).isDrawer()) {
                    float dx = this.downPoint.x - event.getX();
                    float dy = this.downPoint.y - event.getY();
                    int slop = this.getDragHelper().touchSlop;
                    // A tap outside the drawer closes the open drawer
                    if (dy * dy + dx * dx < slop * slop) {
                        View openDrawer = null;
                        for (int i = 0; i < this.getChildCount(); ++i) {
                            View child = this.getChildAt(i);
                            if (child == null) {
                                Failures.fail();
                                return false;
                            }
                            DrawerLayoutParams childParams = (DrawerLayoutParams) child.getLayoutParams();
                            if (childParams.isDrawer()) {
                                float openness = childParams.openness;
                                if (openness > 0.0f) {
                                    openDrawer = child;
                                    break;
                                }
                            }
                        }
                        if (openDrawer != null) {
                            this.getDragHelper().smoothSlideViewTo(openDrawer, this.isRtl() ? this.getWidth() : -openDrawer.getWidth(), openDrawer.getTop());
                            this.invalidate();
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * null makes every position count as inside the drag area.
     */
    public final void setDragArea(RectF dragArea) {
        this.dragArea = dragArea;
    }
}
