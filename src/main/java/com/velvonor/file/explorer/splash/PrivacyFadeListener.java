package com.velvonor.file.explorer.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the fade-out of the privacy buttons: marks the agreement as taken in, and with
 * extra.delay_finish leaves the splash screen so the screens below it come back.
 */
public final class PrivacyFadeListener extends AnimatorListenerAdapter {
    public final SplashActivity activity;
    public final boolean delayFinish;

    public PrivacyFadeListener(SplashActivity activity, boolean delayFinish) {
        this.activity = activity;
        this.delayFinish = delayFinish;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.privacyAccepted = true;
        if (delayFinish) {
            activity.finish();
        }
    }
}
