/*
 * Stacks a main toolbar with action-mode, selection-mode and search-mode toolbars in one card and
 * switches between them with vertical slide animations. Modes are tracked through nullable fields:
 * a non-null selectionSession or searchSession marks that mode as active, and the exit methods
 * clear them after animating away and resetting the search input. hideActionMode goes back to
 * whichever of selection, search or main is active and finishes any held selection action mode.
 * onFinishInflate must run before any slide, because it looks up the toolbars and adds an
 * end-aligned button container to the action-mode toolbar.
 */
package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;

import unnamed.ActionModeCallback;
import unnamed.ActionModeHandle;
import unnamed.ActionModeOwner;
import unnamed.ContainerAnimatorListener;
import unnamed.ModeSession;
import unnamed.SearchActionState;
import unnamed.SearchController;
import unnamed.SelectionActionMode;
import unnamed.ToolbarChildParams;
import unnamed.ViewAnimatorListener;
import app.util3.ViewUtils;

public class ToolbarActionAndSearchModeContainer extends CardView {

    public static final int DEFAULT_FLAGS = 0;

    /**
     * A non-null session means the matching mode is active; isSelectionMode and isSearchMode only
     * test for null.
     */
    public ModeSession selectionSession;
    public ModeSession searchSession;
    public ModeSession secondarySearchSession;

    /**
     * While set, the action-mode navigation button cancels this state instead of touching the
     * selection.
     */
    public SearchActionState searchState;
    public ActionModeHandle actionModeState;

    public Toolbar mainToolbar;
    public Toolbar selectionModeToolbar;
    public Toolbar actionModeToolbar;
    public Toolbar searchModeToolbar;
    public EditText searchEditText;
    public EditText secondarySearchEditText;
    public ImageView backButton;
    public TextView titleView;
    public TextView tabPreviewCountView;
    public LinearLayout actionButtonContainer;
    /**
     * Guards hideActionMode so a second call does nothing.
     */
    public boolean actionModeShown = false;

    public ToolbarActionAndSearchModeContainer(Context context) {
        super(context);
    }

    public ToolbarActionAndSearchModeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void hideActionMode() {
        if (!actionModeShown) {
            return;
        }
        actionModeShown = false;

        // Selection takes priority over search, and search over the main toolbar, when choosing
        // which toolbar slides back.
        Toolbar nextToolbar =
                isSelectionMode() ? selectionModeToolbar : isSearchMode() ? searchModeToolbar : mainToolbar;

        slideOut(actionModeToolbar, nextToolbar, 200, new AccelerateDecelerateInterpolator());

        // Finishes the selection action mode held by the owner, then drops the handle.
        if (actionModeState != null) {
            ((SelectionActionMode) ((ActionModeOwner) actionModeState.owner).actionMode).finish();
            actionModeState = null;
        }
        // Clearing searchState too means the navigation button no longer takes its cancel branch.
        searchState = null;
    }

    public final void exitSearchMode() {
        if (!isSearchMode()) {
            return;
        }

        // The selection toolbar slides back if selection mode is still active; otherwise the main
        // toolbar does.
        slideOut(
                searchModeToolbar,
                isSelectionMode() ? selectionModeToolbar : mainToolbar,
                200,
                new AccelerateDecelerateInterpolator());

        // The activity is read from searchSession before the field is cleared below; reversing
        // that order would lose it.
        final DocumentsActivity activity = searchSession.activity;
        final SearchController controller = activity.searchManager.controller;
        if (controller != null) {
            controller.close();
        }

        // Clears the activity's current search along with this container's session.
        activity.displayState.currentSearch = null;
        searchSession = null;
        // Focus is cleared, the text emptied and the keyboard hidden, so a later search starts
        // with an empty field.
        if (searchEditText != null) {
            searchEditText.clearFocus();
            searchEditText.setText("");
            ViewUtils.hideSoftInput(searchEditText);
        }
    }

    public final void exitSecondarySearch() {
        // The field is cleared before the null check, so repeated calls are no-ops; the last step
        // resets the activity's search query to an empty string.
        ModeSession session = secondarySearchSession;
        secondarySearchSession = null;
        if (session == null) {
            return;
        }
        if (secondarySearchEditText != null) {
            secondarySearchEditText.clearFocus();
            secondarySearchEditText.setText("");
            ViewUtils.hideSoftInput(secondarySearchEditText);
        }
        session.activity.searchManager.setQuery("");
    }

    public final boolean isSearchMode() {
        return searchSession != null;
    }

    public final boolean isSelectionMode() {
        return selectionSession != null;
    }

    /**
     * The incoming toolbar starts one main-toolbar height above its resting place and animates to
     * 0, while the outgoing one moves down by its own height. With a 56 px main toolbar, toolbarIn
     * goes from -56 to 0. The outgoing animator's listener is set to null so that an earlier
     * listener does not fire.
     */
    public final void slideIn(
            final Toolbar toolbarIn, Toolbar toolbarOut, long duration, BaseInterpolator interpolator) {
        toolbarIn.setTranslationY(-mainToolbar.getHeight());
        toolbarIn
                .animate()
                .translationY(0)
                .setListener(new ViewAnimatorListener(15, toolbarIn))
                .setDuration(duration)
                .setInterpolator(interpolator)
                .start();
        if (toolbarOut != null) {
            toolbarOut
                    .animate()
                    .setListener(null)
                    .translationY(toolbarOut.getHeight())
                    .setDuration(duration)
                    .setInterpolator(interpolator)
                    .start();
        }
    }

    /**
     * The outgoing toolbar moves up by its own height with a ContainerAnimatorListener attached,
     * and the incoming one returns to 0 with its listener cleared.
     */
    public final void slideOut(
            final Toolbar toolbarOut, Toolbar toolbarIn, long duration, BaseInterpolator interpolator) {
        toolbarOut
                .animate()
                .translationY(-toolbarOut.getHeight())
                .setListener(new ContainerAnimatorListener(5, this, toolbarOut))
                .setDuration(duration)
                .setInterpolator(interpolator)
                .start();
        if (toolbarIn != null) {
            toolbarIn
                    .animate()
                    .setListener(null)
                    .translationY(0)
                    .setDuration(duration)
                    .setInterpolator(interpolator)
                    .start();
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        mainToolbar = findViewById(R.id.toolbar);
        actionModeToolbar = findViewById(R.id.action_mode_toolbar);
        actionModeToolbar.setClickable(true);
        actionModeToolbar.setNavigationContentDescription(R.string.back);
        actionModeToolbar.setNavigationIcon(R.drawable.ic_back);
        // With no search state, the navigation click appends all positions to the selection,
        // resets lastPosition to -1, refreshes the menu and the selection, then passes -1 to the
        // callback if there is one.
        actionModeToolbar.setNavigationOnClickListener(v -> {
            if (searchState != null) {
                searchState.cancel();
            } else {
                ActionModeCallback cb = this.actionModeState.callback;
                final SelectionActionMode ali =
                        (SelectionActionMode) ((ActionModeOwner) this.actionModeState.owner).actionMode;
                ali.selection.appendAll(ali.allPositions);
                ali.lastPosition = -1;
                ali.invalidateMenu();
                ali.invalidateSelection();
                if (cb != null) {
                    cb.onSelectionChanged(ali, -1);
                }
            }
        });

        // Hidden at runtime but left visible in the layout editor, where isInEditMode is true.
        if (!isInEditMode()) {
            actionModeToolbar.setVisibility(GONE);
        }
        actionButtonContainer = new LinearLayout(getContext());
        actionButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        actionButtonContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        ToolbarChildParams lp = new ToolbarChildParams(-1);
        lp.type = 0;
        // End gravity places the button container at the toolbar's end; bringChildToFront moves it
        // last in the child order so it draws above earlier children.
        lp.gravity = Gravity.END;
        actionModeToolbar.addView(actionButtonContainer, lp);
        actionModeToolbar.bringChildToFront(actionButtonContainer);
    }

    /**
     * Does nothing while tabPreviewCountView is null.
     */
    public void setTabPreviewCount(int count) {
        if (tabPreviewCountView != null) {
            tabPreviewCountView.setText(String.valueOf(count));
        }
    }
}
