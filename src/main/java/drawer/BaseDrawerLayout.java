package drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A DrawerLayout that closes all its drawers at once and sets one edge's lock mode.
 */
public class BaseDrawerLayout extends DrawerLayout {

    public BaseDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closes every drawer, animated or at once. */
    public void closeDrawer(boolean animate) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            // Children laid out at an edge are the drawers; the content has no gravity.
            if ((Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & (Gravity.LEFT | Gravity.RIGHT)) != 0) {
                closeDrawer(child, animate);
            }
        }
    }

    /** mode is one of DrawerLayout's LOCK_MODE_* values, edgeGravity the drawer's edge. */
    public void setLockMode(int mode, int edgeGravity) {
        setDrawerLockMode(mode, edgeGravity);
    }
}
