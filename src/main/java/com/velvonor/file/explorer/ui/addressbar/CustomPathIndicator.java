/*
 * Shows a horizontally scrolling breadcrumb row of path segments, with a white right-arrow divider
 * between them. addPathItem appends a segment and scrolls to the end, and removeLastItem drops the
 * last one. Clicking an earlier segment trims the row back to it and, when a listener is set, pops
 * the DirectoryNavigator's docStack to the same depth, makes the top entry currentDoc and
 * refreshes the list. Both the row and docStack are indexed by the clicked child's position, so
 * they must hold one entry per level in the same order.
 */
package com.velvonor.file.explorer.ui.addressbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import b.i.a_2;

import c.g.a.a.h0.n.IndicatorClickListener;
import c.g.a.a.r.DirectoryNavigator;
import c.g.a.a.r.DirectoryNavigator.StackNavigationListener;

import com.velvonor.file.explorer.R;

import java.util.Objects;

public class CustomPathIndicator extends HorizontalScrollView {
    public final LinearLayout stackLayout;
    public IndicatorListener listener;

    /**
     * Shared by every PathItem, so the clicked view's position is looked up in the row rather than
     * captured per item.
     */
    public final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final int index = stackLayout.indexOfChild(v);
            if (index == -1) {
                return;
            }

            // count is read before trimming; with 4 crumbs and a click on index 1, the loop below
            // runs for i = 3 and 2 and leaves crumbs 0 and 1.
            int count = getStackCount();
            if (count - 1 == index) {
                // The last selected item was clicked
                // Do nothing
                return;
            }

            if (index < 0 || index >= count) {
                // Invalid index
                return;
            }

            // Remove all elements from "index" (don't include) to the stack top
            for (int i = count - 1; i > index; --i) {
                removeLastItem();
            }

            if (listener != null) {
                // The cast throws ClassCastException if a different IndicatorListener
                // implementation was set.
                StackNavigationListener navigationListener = (StackNavigationListener) listener;
                navigationListener.this$0.pathLoader.cancel();
                // Drop the navigator's entries above the clicked one as well
                for (int i = navigationListener.this$0.docStack.size() - 1; i > index; i--) {
                    navigationListener.this$0.docStack.pop();
                }
                DirectoryNavigator navigator = navigationListener.this$0;
                // The pops above leave index + 1 entries, so peek returns the clicked level's
                // document, provided docStack matched the row.
                navigator.currentDoc = navigator.docStack.peek();
                navigationListener.this$0.refreshList();
            }
        }
    };

    public CustomPathIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        stackLayout = new LinearLayout(getContext());
        stackLayout.setOrientation(LinearLayout.HORIZONTAL);

        final Resources resources = getResources();
        // mutate() gives this drawable its own state, so tinting it white does not alter other
        // users of the same resource.
        final Drawable rightArrow = resources.getDrawable(R.drawable.ic_right_arrow, context.getTheme()).mutate();

        Drawable arrowDr = a_2.Y(rightArrow);
        arrowDr.setTint(Color.WHITE);

        stackLayout.setDividerDrawable(arrowDr);

        // Dividers go only between children, so a single segment shows no arrow.
        stackLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        stackLayout.setOnClickListener(new IndicatorClickListener(this));
        // Wrap-content width lets the row grow wider than this view and be scrolled.
        addView(stackLayout, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        setHorizontalScrollBarEnabled(false);
    }

    public void removeLastItem() {
        final int childs = stackLayout.getChildCount();
        // On an empty row nothing is removed.
        if (childs > 0) {
            stackLayout.removeViewAt(childs - 1);
        }

        if (listener != null) {
            Objects.requireNonNull((StackNavigationListener) listener);
        }
    }

    public void addPathItem(final String path) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final PathItem pathItem = (PathItem) inflater.inflate(R.layout.path_indicator_item,
                stackLayout,
                false);
        pathItem.setText(path);
        // Read before addView, so the index equals the new child's position, e.g. 0 for the first
        // segment.
        pathItem.setIndex(stackLayout.getChildCount());
        pathItem.setOnClickListener(itemClickListener);
        stackLayout.addView(pathItem);
        // Posted so the scroll runs after layout, once the new item's width counts toward the
        // scroll range.
        pathItem.post(new Runnable() {
            @Override
            public void run() {
                CustomPathIndicator.this.fullScroll(FOCUS_RIGHT);
            }
        });

        if (listener != null) {
            Objects.requireNonNull((StackNavigationListener) listener);
        }
    }

    public int getStackCount() {
        return stackLayout.getChildCount();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Center the dividers vertically.
        final Drawable divider = stackLayout.getDividerDrawable();
        if (divider != null) {
            // E.g. a height of 48 and a 24-pixel-high arrow give 12 pixels of padding above and
            // below.
            final int padding = (h - divider.getIntrinsicHeight()) / 2;
            stackLayout.setDividerPadding(padding);
        }
    }

    public void setIndicatorListener(IndicatorListener listener) {
        this.listener = listener;
    }

    public interface IndicatorListener {

    }
}
