/*
 * Animator listener for a floating view's exit. When the animation ends and the fragment is still
 * attached with a live activity, it empties the floating container and rebuilds the options menu.
 */
package app.analyze;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.util.UiUtils;

public class FloatingCloseListener extends AnimatorListenerAdapter {
    public final AnalyzeFragment.ResultAdapter adapter;

    public FloatingCloseListener(AnalyzeFragment.ResultAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        if (!UiUtils.isActivityGone(adapter.fragment.getActivity()) && adapter.fragment.isAdded()
                && !adapter.fragment.isRemoving()) {
            adapter.fragment.floatingContainer.removeAllViews();
            adapter.fragment.requireActivity().invalidateOptionsMenu();
        }
    }
}
