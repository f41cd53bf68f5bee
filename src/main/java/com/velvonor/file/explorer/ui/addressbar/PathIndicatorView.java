/*
 * A horizontally scrolling breadcrumb bar that shows each segment of a document path as a
 * PathItemView, with tinted arrows between segments. setDocInfo builds an absolute path from
 * displayPath, falling back to path, and splits it into parts. It reuses existing child views by
 * position, inflates any that are missing and removes the extras, then posts a scroll to the right
 * end. Each item gets a PathClickListener carrying its index, the item count, the document and the
 * path up to that segment. onSizeChanged centres the arrow dividers vertically.
 */
package com.velvonor.file.explorer.ui.addressbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.util.AttrUtils;

import com.velvonor.file.explorer.R;

import model.DocumentInfo;

import androidx.core.graphics.drawable.DrawableCompat;

import pathclick.PathClickListener;

import app.util.FileUtils;

import app.info.AppInfoUtils;

import java.util.Objects;

public class PathIndicatorView extends HorizontalScrollView {
    public static final int DEFAULT_VALUE = 0;
    public IndicatorListener indicatorListener;

    public final LinearLayout stackLayout;
    /**
     * A single Runnable is reused for every post from setDocInfo.
     */
    public final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Keeps the deepest item in view.
            fullScroll(FOCUS_RIGHT);
        }
    };

    public PathIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        stackLayout = new LinearLayout(getContext());
        stackLayout.setOrientation(LinearLayout.HORIZONTAL);
        Resources resources = getResources();
        Resources.Theme theme = context.getTheme();
        Drawable arrowDrawable = resources.getDrawable(R.drawable.ic_path_indicator_arrow, theme);
        Objects.requireNonNull(arrowDrawable);
        int color = AttrUtils.resolveColorStateList(context,
                android.R.attr.textColorSecondary).getDefaultColor();
        // Mutated before tinting, so the tint does not spread to other users of the same drawable
        // resource.
        arrowDrawable = DrawableCompat.wrap(arrowDrawable.mutate());
        arrowDrawable.setTint(color);
        stackLayout.setDividerDrawable(arrowDrawable);
        // Arrows appear only between items, never before the first or after the last.
        stackLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        stackLayout.setClickable(true);
        // WRAP_CONTENT width lets the row grow wider than this view, so it can scroll.
        addView(stackLayout, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        setHorizontalScrollBarEnabled(false);
    }

    public int getStackCount() {
        return stackLayout.getChildCount();
    }

    @Override
    public void onSizeChanged(int w, int h, int old_w, int old_h) {
        super.onSizeChanged(w, h, old_w, old_h);
        Drawable d = stackLayout.getDividerDrawable();
        int padding;
        if (d != null) {
            // Example: a view height of 48 px with a 24 px arrow gives 12 px of padding above and
            // below the divider.
            padding = (h - d.getIntrinsicHeight()) / 2;
            stackLayout.setDividerPadding(padding);
        }
    }

    public void setDocInfo(DocumentInfo docInfo) {
        // A null document clears all items.
        if (docInfo == null) {
            stackLayout.removeAllViews();
            return;
        }

        final String fullPath;
        // displayPath takes priority over path. A missing leading slash is added, so "a/b" becomes
        // "/a/b".
        if (!TextUtils.isEmpty(docInfo.displayPath)) {
            fullPath = docInfo.displayPath.startsWith("/") ? docInfo.displayPath
                    : AppInfoUtils.newBuilderWith("/").append(
                            docInfo.displayPath).toString();
        } else if (!TextUtils.isEmpty(docInfo.path)) {
            fullPath = docInfo.path.startsWith("/") ? docInfo.path : AppInfoUtils.newBuilderWith("/").append(
                    docInfo.path).toString();
        } else {
            // With both paths empty, the bar is cleared.
            stackLayout.removeAllViews();
            return;
        }

        String[] parts = FileUtils.splitPath(fullPath);

        // Accumulates "/" plus each part, so for parts a and b the items get the paths /a and then
        // /a/b.
        final StringBuilder pathBuilder = new StringBuilder();
        final int itemCount = parts.length;
        for (int i = 0; i < itemCount; i++) {
            pathBuilder.append("/").append(parts[i]);
            // Views are reused by position, and getChildAt returns null past the last child, which
            // triggers inflation. Every child must be a PathItemView for the cast to hold.
            PathItemView itemView = (PathItemView) stackLayout.getChildAt(i);
            if (itemView == null) {
                itemView = (PathItemView) LayoutInflater.from(getContext())
                        .inflate(R.layout.path_indicator_item, stackLayout, false);
                stackLayout.addView(itemView);
            }
            itemView.setIndex(i);
            itemView.setText(parts[i]);
            final String actualFullPath = pathBuilder.toString();
            // The listener is replaced on every update so it carries the current document, count
            // and prefix.
            itemView.setOnClickListener(
                    new PathClickListener(this, i, itemCount, docInfo, actualFullPath
                    ));
        }

        // Trims leftovers from a longer previous path; for example, 5 items followed by a 3-part
        // path removes 2.
        if (stackLayout.getChildCount() > parts.length) {
            stackLayout.removeViews(parts.length, stackLayout.getChildCount() - parts.length);
        }

        // Posted so the scroll runs after the new children are laid out; scrolling immediately
        // would use the old content width.
        post(scrollRunnable);
    }

    public void setIndicatorListener(IndicatorListener indicatorListener) {
        this.indicatorListener = indicatorListener;
    }

    public interface IndicatorListener {
        /** The folder of a tapped breadcrumb item. */
        void onPathSelected(DocumentInfo document);
    }
}
