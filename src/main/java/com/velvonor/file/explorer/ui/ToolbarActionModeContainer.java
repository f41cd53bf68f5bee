/*
 * A CardView holding a regular toolbar and a second toolbar that serves as an action-mode bar. The
 * inner ActionModeImpl maps the ActionMode API onto that second toolbar: title, subtitle and menu
 * calls forward to it, and finish routes to finishActionMode. finishActionMode fades the bar out,
 * tells the callback the mode is destroyed, and clears the current mode. It relies on the shared
 * fields actionModeActive, actionMode and callback being set whenever the mode is active.
 */
package com.velvonor.file.explorer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import androidx.appcompat.view.ActionMode;

import app.ui.actions.ViewClickDispatcher;

import com.velvonor.file.explorer.R;

import views.AnimatorUpdateListener;

public class ToolbarActionModeContainer
        extends CardView {
    public static final int DEFAULT_VALUE = 0;

    public Toolbar toolbar;
    public Toolbar actionModeToolbar;
    /**
     * Guards finishActionMode, so a second call does nothing until the mode is marked active
     * again.
     */
    public boolean actionModeActive = false;
    public ActionModeImpl actionMode;
    public ActionMode.Callback callback;

    public ToolbarActionModeContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist among the inflated children, otherwise the calls below throw
        // NullPointerException.
        toolbar = findViewById(R.id.toolbar);
        actionModeToolbar = findViewById(R.id.action_mode_toolbar);

        actionModeToolbar.setClickable(true);

        actionModeToolbar.setNavigationContentDescription(R.string.back);
        actionModeToolbar.setNavigationIcon(R.drawable.ic_back);
        actionModeToolbar.setNavigationOnClickListener(new ViewClickDispatcher(this, 10));
        // Left visible in the layout editor preview so the bar can be seen there.
        if (!isInEditMode()) {
            actionModeToolbar.setVisibility(View.GONE);
        }
    }

    public void finishActionMode() {
        if (!actionModeActive) {
            return;
        }
        // Cleared before the callback runs, so a finish() reached again from onDestroyActionMode
        // returns early instead of recursing.
        actionModeActive = false;
        // The bar is set to GONE only after the 200 ms fade ends, and its alpha stays at 0
        // afterwards.
        actionModeToolbar
                .animate()
                .alpha(0f)
                .setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                actionModeToolbar.setVisibility(View.GONE);
                            }
                        })
                .setUpdateListener(new AnimatorUpdateListener(this, 0))
                .setDuration(200)
                .start();
        // Runs at once, not after the fade. callback must be non-null, and it receives the mode
        // before the field is cleared.
        callback.onDestroyActionMode(actionMode);
        actionMode = null;
        // Detaching the listener keeps taps on the fading menu from reaching a finished mode.
        actionModeToolbar.setOnMenuItemClickListener(null);
    }

    /**
     * An inner class so it can reach the container's action-mode toolbar, callback and
     * finishActionMode.
     */
    public class ActionModeImpl extends ActionMode {
        @Override
        public void finish() {
            finishActionMode();
        }

        @Override
        public View getCustomView() {
            // Custom views are not supported, so callers get an UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        @Override
        public Menu getMenu() {
            return actionModeToolbar.getMenu();
        }

        @Override
        public MenuInflater getMenuInflater() {
            // Requires the container's context to be an Activity; a wrapped context throws
            // ClassCastException here.
            return ((Activity) ToolbarActionModeContainer.this.getContext()).getMenuInflater();
        }

        @Override
        public CharSequence getSubtitle() {
            return actionModeToolbar.getSubtitle();
        }

        @Override
        public CharSequence getTitle() {
            return actionModeToolbar.getTitle();
        }

        @Override
        public void invalidate() {
            // Asks the callback to prepare the toolbar's current menu again.
            callback.onPrepareActionMode(this, actionModeToolbar.getMenu());
        }

        @Override
        public void setCustomView(final View view) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setSubtitle(final int resId) {
            actionModeToolbar.setSubtitle(resId);
        }

        @Override
        public void setSubtitle(final CharSequence subtitle) {
            actionModeToolbar.setSubtitle(subtitle);
        }

        @Override
        public void setTitle(final int resId) {
            actionModeToolbar.setTitle(resId);
        }

        @Override
        public void setTitle(final CharSequence title) {
            actionModeToolbar.setTitle(title);
        }
    }
}
