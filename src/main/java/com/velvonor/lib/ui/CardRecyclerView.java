package com.velvonor.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;

import java.util.Arrays;

import unnamed.ChildItem;
import unnamed.GroupItem;
import unnamed.ListItem;
import unnamed.GroupViewHolder;
import unnamed.ChildViewHolder;

/**
 * RecyclerView that clips its content to a rounded card and rounds the
 * corners of group headers and of the last row of each group.
 */
public final class CardRecyclerView extends RecyclerView {

    /**
     * Applied to the left, top and right of the card clip only; the bottom edge is never inset.
     */
    public float inset;

    public boolean clipEnabled;
    public final Path clipPath = new Path();

    // Scratch path for rounded-rect clipping in drawChild. Reused across
    // children so nothing is allocated per frame (each reset() +
    // addRoundRect() rebuilds its own shape).
    public final Path childClipPath = new Path();

    /**
     * Path.addRoundRect order: x/y pairs for top-left, top-right, bottom-right, bottom-left.
     * topRadii rounds the first two corners and bottomRadii the last two.
     */
    public final float[] topRadii = new float[8];
    public final float[] bottomRadii = new float[8];
    public final float[] fullRadii = new float[8];

    public CardRecyclerView(Context context) {
        // 6 has bit 2 set, so attrs are dropped here (they are null anyway).
        this(context, null, 6, 0);
    }

    public CardRecyclerView(Context context, AttributeSet attrs) {
        // 4 leaves bit 2 clear, so the given attrs reach the superclass.
        this(context, attrs, 4, 0);
    }

    // Bit 2 of defaultsMask drops attrs in favour of the default.
    public CardRecyclerView(Context context, AttributeSet attrs, int defaultsMask, int reserved) {
        super(context, (defaultsMask & 2) != 0 ? null : attrs, R.attr.recyclerViewStyle);
    }

    /** Sets the horizontal/top inset of the card and the corner radius, and enables clipping. */
    public final void setCardRadius(float inset, float radius) {
        this.inset = inset;
        Arrays.fill(topRadii, 0, 4, radius);
        Arrays.fill(topRadii, 4, 8, 0f);

        Arrays.fill(bottomRadii, 4, 8, radius);
        Arrays.fill(bottomRadii, 0, 4, 0f);

        Arrays.fill(fullRadii, 0, fullRadii.length, radius);

        // Clipping stays off, and every draw goes straight to the superclass, until this is first
        // called.
        clipEnabled = true;
        clipPath.reset();
        clipPath.addRoundRect(inset, inset, getWidth() - inset, getHeight(), topRadii, Path.Direction.CW);
        invalidate();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        if (clipEnabled) {
            canvas.save();
            // Save and restore are paired so the card clip does not leak into later drawing on
            // this canvas.
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (!clipEnabled) return super.drawChild(canvas, child, drawingTime);

        RecyclerView.ViewHolder rawHolder = getChildViewHolder(child);
        if (rawHolder instanceof GroupViewHolder card) {
            childClipPath.reset();
            int pos = card.getBindingAdapterPosition();
            boolean singleRowGroup = false;
            // The position can be NO_POSITION or past the list while items change; such headers
            // keep all four corners rounded.
            if (pos != RecyclerView.NO_POSITION && pos < card.adapter.items.size()) {
                singleRowGroup = ((GroupItem) card.adapter.items.get(pos)).expanded;
            }
            // An expanded header rounds only its top corners, since its children follow below it.
            // A collapsed header rounds all four.
            float[] radii = singleRowGroup ? topRadii : fullRadii;
            childClipPath.addRoundRect(child.getLeft(), child.getTop(),
                    child.getRight(), child.getBottom(),
                    radii, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(childClipPath);
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return result;
        } else if (rawHolder instanceof ChildViewHolder footerHolder) {
            int footerPos = footerHolder.getBindingAdapterPosition();
            if (footerPos != RecyclerView.NO_POSITION && footerPos < footerHolder.adapter.items.size()) {
                ListItem footerItemBase = (ListItem) footerHolder.adapter.items.get(footerPos);
                if (footerItemBase instanceof ChildItem footerItem) {
                    // Last child of its group gets the bottom corners.
                    if (footerItem.indexInGroup + 1 == footerItem.group.children.size()) {
                        childClipPath.reset();
                        childClipPath.addRoundRect(child.getLeft(), child.getTop(),
                                child.getRight(), child.getBottom(),
                                bottomRadii, Path.Direction.CW);
                        canvas.save();
                        canvas.clipPath(childClipPath);
                        boolean result = super.drawChild(canvas, child, drawingTime);
                        canvas.restore();
                        return result;
                    }
                }
            }
        }
        // Used for rows not rounded above. The last adapter item always gets bottom corners,
        // whatever its holder type.
        int pos = getChildAdapterPosition(child);
        Adapter<?> adapter = getAdapter();
        if (adapter != null && pos + 1 == adapter.getItemCount()) {
            childClipPath.reset();
            childClipPath.addRoundRect(child.getLeft(), child.getTop(),
                    child.getRight(), child.getBottom(),
                    bottomRadii, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(childClipPath);
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return result;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // clipPath is built here and in setCardRadius, from the inset and topRadii current at that moment. It
        // rounds only the top corners and reaches the bottom edge.
        clipPath.addRoundRect(inset, inset, getWidth() - inset, getHeight(), topRadii, Path.Direction.CW);
    }
}
