package app.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * After the "cleaning" text has faded out it becomes GONE, so it stops taking layout space.
 */
public final class CleaningTextHider extends AnimatorListenerAdapter {
    public final StorageCleanFragment fragment;

    public CleaningTextHider(StorageCleanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.isStateInvalid()) return;
        fragment.tvCleaning.setVisibility(View.GONE);
    }
}
