package app.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends the fade-out of the scan result list when cleaning starts: the faded layout is removed from
 * the layout so the cleaning views take its place.
 */
public final class ScanResultHider extends AnimatorListenerAdapter {
    public final StorageCleanFragment fragment;

    public ScanResultHider(StorageCleanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.isStateInvalid()) return;
        fragment.scanResultLayout.setVisibility(View.GONE);
    }
}
