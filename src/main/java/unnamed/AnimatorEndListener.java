package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.velvonor.file.explorer.ui.SlideAnimationContainer;

/**
 * The end of a SlideAnimationContainer collapse (kind 14): only now does the container take the
 * visibility that was asked for.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public AnimatorEndListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        SlideAnimationContainer container = (SlideAnimationContainer) target;
        container.setVisibilityDirect(container.getTargetVisibility());
    }
}
