package views;

import android.animation.ValueAnimator;

import com.velvonor.file.explorer.ui.ToolbarActionModeContainer;

/**
 * Cross-fades the toolbars of a ToolbarActionModeContainer while its action mode toolbar fades:
 * the main toolbar shows as much as the action mode toolbar hides.
 */
public final class AnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ToolbarActionModeContainer container;
    public final int kind;

    public AnimatorUpdateListener(ToolbarActionModeContainer container, int kind) {
        this.container = container;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ToolbarActionModeContainer container = this.container;
        if (container.toolbar != null && container.actionModeToolbar != null) {
            container.toolbar.setAlpha(1f - container.actionModeToolbar.getAlpha());
        }
    }
}
