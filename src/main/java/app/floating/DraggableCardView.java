/*
 * A card holding a vertical list of children that the user can drag around the screen and that
 * snaps to the nearer side edge when released. Move events are intercepted, so a drag that starts
 * on a child still moves the card. Moves are clamped to screen bounds measured when the view is
 * created. The radius follows the width, so a square card is drawn round.
 */
package app.floating;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import styles.DimenUtils;

public class DraggableCardView extends CardView {

    /**
     * These bounds are read once, when the view is created, so they do not follow later rotation
     * or resizing.
     */
    public float maxX = DimenUtils.getScreenWidth(getContext());
    public float maxY = DimenUtils.getScreenHeight(getContext());
    public float minY = DimenUtils.getStatusBarHeight(getContext());
    public float startViewX;
    public float startViewY;
    public float startRawX;
    public float startRawY;
    public LinearLayout container;

    public DraggableCardView(Context context) {
        super(context, null);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sends children to the inner container. The constructor's addView with width and height is a
     * different overload and adds the container to the card itself.
     */
    @Override
    public void addView(View child) {
        container.addView(child);
        container.scheduleLayoutAnimation();
    }

    @Override
    public void removeView(View child) {
        container.removeView(child);
        container.scheduleLayoutAnimation();
    }

    public int getChildCountReal() {
        return container.getChildCount();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Only records the start positions, so a child still receives the down event and taps
            // on children keep working.
            case MotionEvent.ACTION_DOWN:
                startViewX = getX();
                startViewY = getY();
                startRawX = ev.getRawX();
                startRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the gesture away from the child once movement starts, so
                // onTouchEvent receives the remaining moves.
                return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setRadius(w / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The new position is the start position plus the finger's travel, clamped to 0
                // through maxX minus width and minY through maxY minus height; for example, start
                // 100 plus 50 of travel gives 150.
                float newX = Math.max(Math.min(event.getRawX() + startViewX - startRawX, maxX - getWidth()), 0);
                float newY = Math.max(Math.min(event.getRawY() + startViewY - startRawY, maxY - getHeight()), minY);
                setX(newX);
                setY(newY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // snap to the nearest horizontal edge
                animate().x(getX() + getWidth() / 2f < maxX / 2f ? 0 : maxX - getWidth()).start();
                return true;
        }
        // Every event is consumed, including down, so touches on the card never reach views
        // beneath it.
        return true;
    }
}
