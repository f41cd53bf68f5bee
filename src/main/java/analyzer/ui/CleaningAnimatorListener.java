/*
 * Switches a RedundantFileFloatingView from showing its action view to showing a status text once
 * the animation it listens to has finished.
 */
package analyzer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.fileanalyzer.view.RedundantFileFloatingView;

/**
 * 动画结束后显示正在清理的状态
 */
public class CleaningAnimatorListener extends AnimatorListenerAdapter {

    public final RedundantFileFloatingView view;

    public CleaningAnimatorListener(RedundantFileFloatingView view) {
        super();
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // GONE rather than INVISIBLE, so the action view gives up its layout space to the status
        // text.
        view.actionView.setVisibility(View.GONE);
        view.statusText.setVisibility(View.VISIBLE);
        view.statusText.setText(R.string.fa_string_cleaning);
    }
}
