/*
 * A RecyclerView that picks its layout manager from an integer layout-type attribute: vertical
 * list, grid sized by column width, horizontal list, or grid with a fixed span count. The
 * constructor reads column width, span count and type from the styled attributes, then calls
 * setType, which builds and installs the manager. For the width-driven grid, onMeasure recomputes
 * the span count after each measure pass from the measured width.
 */
package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import styles.DimenUtils;

import app.prefs.AppSettings;

import app.recycler.RecyclerUtils;


public class RecyclerViewPlus
        extends RecyclerView {
    /**
     * -1 means no type is set yet, so the constructor's setType call never takes the early return,
     * even for type 0.
     */
    public int layoutType = -1;
    public final Context context;
    public RecyclerView.LayoutManager layoutManager;
    public final int spanCount;
    /**
     * Stays -1 when the attribute is absent, which turns off span recomputation in onMeasure.
     */
    public int columnWidth = -1; // pixel
    
    public RecyclerViewPlus(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, DimenUtils.RECYCLER_VIEW_PLUS_ATTRS, 0, 0);
        // Attribute index 2 is the layout type (default 0, a vertical list), index 0 the column
        // width and index 1 the fixed span count.
        final int layoutType = a.getInt(2, 0);
        columnWidth = a.getDimensionPixelSize(0, -1);
        spanCount = a.getInt(1, 1);

        // Recycled only after all three reads, since a recycled TypedArray must not be read again.
        a.recycle();
        setType(layoutType);
        if (!isInEditMode()) {
            RecyclerUtils.setEdgeEffectColor(this, AppSettings.getPrimaryColor());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onMeasure(final int widthSpec, final int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (layoutType == 1 && columnWidth > 0) {
            // Example: a measured width of 1080 px with columnWidth 300 gives 3 columns, and any
            // width under 300 still gives 1. The cast holds because type 1 installs a
            // GridLayoutManager in setType.
            final int columns = Math.max(1, getMeasuredWidth() / columnWidth);
            ((GridLayoutManager) layoutManager).setSpanCount(columns);
        }
    }

    public void setType(final int type) {
        // Returning early avoids replacing a manager that already matches the requested type.
        if (this.layoutType == type) {
            // already set
            return;
        }
        this.layoutType = type;

        switch (type) {
            case 0: // list
                layoutManager = new LinearLayoutManagerCompat(context, LinearLayoutManager.VERTICAL, false);
                break;
            case 1: // grid whose span count follows the measured width
                // Starts with one column, and onMeasure raises it once the width is known and
                // columnWidth is positive.
                layoutManager = new GridLayoutManager(context, 1);
                break;
            case 2: // horizontal list
                layoutManager = new LinearLayoutManagerCompat(context, LinearLayoutManager.HORIZONTAL, false);
                break;
            case 3: // grid with a fixed span count
                layoutManager = new GridLayoutManager(context, spanCount);
                break;
            // Unknown types fall back to a vertical list, but layoutType keeps the unknown value.
            default:
                layoutManager = new LinearLayoutManagerCompat(context, LinearLayoutManager.VERTICAL, false);
                break;
        } // switch
        setLayoutManager(layoutManager);
    } // setType

} // class
