/*
 * Animator listener for a floating view's entry. When the fade-in ends and the fragment is still
 * attached, it rebuilds the options menu so onCreateOptionsMenu can add the open floating view's
 * items.
 */
package app.analyze;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.util.UiUtils;

public class FloatingShowListener extends AnimatorListenerAdapter {
    public final AnalyzeFragment.ResultAdapter adapter;

    public FloatingShowListener(AnalyzeFragment.ResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!UiUtils.isActivityGone(adapter.fragment.getActivity()) &&
                adapter.fragment.isAdded() && !adapter.fragment.isRemoving()) {
            adapter.fragment.requireActivity().invalidateOptionsMenu();
        }
    }
}
