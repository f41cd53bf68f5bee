/*
 * Draws the divider drawable below each visible child and reserves its intrinsic height under
 * every item, so the line has room to sit there. With no drawable set, nothing is drawn and no
 * space is reserved.
 */
package recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider under each row of a vertical list, inset by insetStart and insetEnd pixels (start is
 * the left in left-to-right layouts).
 */
public class ListDivider extends RecyclerView.ItemDecoration {
    public final Context context;
    public Drawable drawable;
    public int insetStart;
    public int insetEnd;

    public ListDivider(Context context) {
        this.context = context;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null) return;
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // In right-to-left layouts insetEnd goes on the left and insetStart on the right. For
        // example, a width of 1000 with no padding, insetStart 72 and insetEnd 0 spans 72..1000
        // left-to-right and 0..928 right-to-left.
        int left = parent.getPaddingLeft() + (rtl ? insetEnd : insetStart);
        int right = parent.getWidth() - parent.getPaddingRight() - (rtl ? insetStart : insetEnd);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The line starts below the child's bottom margin, in the space that getItemOffsets
            // adds under each item.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            drawable.setBounds(left, top, right, top + drawable.getIntrinsicHeight());
            drawable.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, drawable != null ? drawable.getIntrinsicHeight() : 0);
    }
}
