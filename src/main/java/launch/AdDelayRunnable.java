package launch;

import android.os.Handler;

import com.velvonor.file.explorer.splash.SplashActivity;

import app.util.UiUtils;

/**
 * After the privacy agreement: checks every 300 ms whether both the fade-out of the buttons and
 * the ad step are over, then starts the main screen.
 */
public final class AdDelayRunnable implements Runnable {
    public final SplashActivity activity;
    public final Handler handler;

    public AdDelayRunnable(SplashActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (UiUtils.isActivityGone(activity)) return;
        if (activity.adShown && activity.privacyAccepted) {
            activity.launchMainDelayed(0L);
        } else {
            handler.postDelayed(this, 300);
        }
    }
}
