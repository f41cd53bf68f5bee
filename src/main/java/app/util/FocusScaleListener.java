/*
 * Shared, stateless focus listener: gaining focus animates the view to 105% scale, losing it
 * animates back to 100%, and the parent is then asked to lay out and redraw.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;

public final class FocusScaleListener implements View.OnFocusChangeListener {

    public static final FocusScaleListener INSTANCE = new FocusScaleListener();

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int duration = Constants.DEFAULT_INT;
        if (hasFocus) {
            // 轻微放大
            view.animate()
                    .scaleX(1.05f)
                    .scaleY(1.05f)
                    .start();
        } else {
            // 恢复原样
            view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .start();
        }
        // 让父容器刷新
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.requestLayout();
            // postInvalidate queues the redraw and may be called from any thread.
            parent.postInvalidate();
        }
    }
}
