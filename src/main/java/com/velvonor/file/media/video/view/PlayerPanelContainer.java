/*
 * Hosts one player panel at a time over the video and animates it in and out. attachPanel removes
 * the old panel and calls its onDismiss, inflates the new one through createView, gives it the
 * controller and starts panelAnimator forward. dismissPanel runs the same animator in reverse with
 * a ku8 callback. panelAnimationMode is FromBottom at construction and Auto after showPanel, and
 * onLayout uses it to choose one of two lu8 layout routines for each child.
 * setVideoPlayerController must be called before any panel is attached.
 */
package com.velvonor.file.media.video.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.WeakHashMap;

import unnamed.PanelListener;
import unnamed.PanelMode;
import unnamed.PlayerPanel;
import unnamed.VideoPlayerController;
import unnamed.VideoPlayerControllerAware;
import unnamed.a45;
import unnamed.c36;
import unnamed.gjc;
import unnamed.ku8;
import unnamed.lu8;
import unnamed.pjc;
import unnamed.q93;
import unnamed.ra;
import unnamed.wv4;

public final class PlayerPanelContainer extends FrameLayout implements View.OnClickListener, VideoPlayerControllerAware {

    public static final int DEFAULT_GRAVITY = 0;

    /**
     * onLayout reads this through its ordinal; showPanel switches it to Auto, and nothing in this
     * class sets it back to FromBottom.
     */
    public PanelMode panelAnimationMode;
    public VideoPlayerController videoPlayerController;
    public PlayerPanel currentPanel;
    public PanelListener panelListener;
    public final ValueAnimator panelAnimator;

    public PlayerPanelContainer(Context context) {
        this(context, null);
    }

    public PlayerPanelContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0xffffffff);
    }

    public PlayerPanelContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        panelAnimationMode = PanelMode.FromBottom;
        // One animator serves both directions: start runs it from 0 to 1 when a panel attaches,
        // and reverse runs it back from its current value on dismiss.
        panelAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);

        ValueAnimator animator = panelAnimator;
        animator.addUpdateListener(new q93(7, this));

        // Clicks that land on the container and are not consumed by a child panel dismiss the
        // current panel, so tapping outside it closes it.
        setOnClickListener(this);
        a45 insetsListener = new a45(26, this);
        WeakHashMap viewMap = pjc.a;
        gjc.m(this, insetsListener);
    }

    @Override
    public final void setVideoPlayerController(VideoPlayerController controller) {
        videoPlayerController = controller;
    }

    @Override
    public final void onClick(View v) {
        dismissPanel();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no panel attached, touches are neither intercepted nor consumed, so they reach the
        // views beneath.
        if (getChildCount() == 0) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Follows the same rule as interception: an empty container lets events fall through.
        if (getChildCount() == 0) {
            return false;
        }

        return super.onTouchEvent(event);
    }

    public final void dismissPanel() {

        ku8 callback = new ku8(this, 0);

        ValueAnimator animator = panelAnimator;
        // Clearing listeners first stops the attach-time ra listener from reacting to the reverse
        // run, so only the ra wrapper around the dismiss callback remains.
        animator.removeAllListeners();
        animator.addListener(new ra(13, callback));
        animator.reverse();
    }

    public final void showPanel(PlayerPanel panel) {
        this.panelAnimationMode = PanelMode.Auto;
        // Wrap-content size in both directions; onLayout decides the placement for the Auto mode.
        attachPanel(panel, new FrameLayout.LayoutParams(-2, -2));
    }

    public final void attachPanel(
            PlayerPanel panel,
            FrameLayout.LayoutParams layoutParams
    ) {
        // Old views are removed before the new one is added, so after this call at most one panel
        // view is a child.
        removeAllViews();

        PlayerPanel lastPanel = currentPanel;
        if (lastPanel != null) {
            lastPanel.onDismiss();
        }

        currentPanel = panel;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        int configOrientation = getResources().getConfiguration().orientation;

        ku8 panelSideEffectCallback = new ku8(this, 1);
        // The panel inflates its own view with this container as parent and receives a ku8
        // callback built with 1.
        View panelView = panel.createView(inflater, this, panelSideEffectCallback);
        addView(panelView, layoutParams);

        VideoPlayerController controller = videoPlayerController;
        // If no controller was set, c36.U is called with the field name and the method throws
        // before the panel gets a controller or any animation starts.
        if (controller == null) {
            c36.U("videoPlayerController");
            throw null;
        }
        panel.attachController(controller);

        // Replaces any dismiss listener still registered, then restarts the animator from 0.
        panelAnimator.removeAllListeners();
        panelAnimator.addListener(new ra(14, this));
        panelAnimator.start();

        setEnabled(true);
    }

    @Override
    public final void onLayout(
            boolean changed,
            int left,
            int top,
            int right,
            int bottom
    ) {
        int width = right - left;
        int height = bottom - top;

        // Both routines capture the container size computed above; panelAnimationMode picks
        // between them for each child.
        lu8 layoutLeftFill = new lu8(width, this, height);
        lu8 layoutFrameGravity =
                new lu8(this, width, height);

        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View view = getChildAt(index);
            if (view == null) {
                wv4.o();
                break;
            }

            PanelMode mode = panelAnimationMode;

            // Ordinal 0 uses layoutLeftFill and 1 uses layoutFrameGravity. Ordinal 2 depends on
            // orientation: landscape uses layoutFrameGravity and any other orientation uses
            // layoutLeftFill.
            switch (mode.ordinal()) {
                case 0:
                    layoutLeftFill.invoke(view);
                    break;

                case 1:
                    layoutFrameGravity.invoke(view);
                    break;

                case 2:
                    if (getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_LANDSCAPE) {
                        layoutFrameGravity.invoke(view);
                    } else {
                        layoutLeftFill.invoke(view);
                    }
                    break;

                default:
                    wv4.u();
                    return;
            }
        }
    }

    public final void setPanelListener(PanelListener listener) {
        panelListener = listener;
    }

    public final PlayerPanel getCurrentPanel() {
        return currentPanel;
    }

}
