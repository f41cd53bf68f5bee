package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Each frame of a SlideAnimationContainer animation (kind 7) measures the container again, so its
 * height follows the animated fraction.
 */
public final class AnimatorUpdateCallback implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final View target;

    public AnimatorUpdateCallback(int kind, View target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        target.requestLayout();
    }
}
