/*
 * Ad callback that, unless the activity is gone, drops all pending handler work and schedules the
 * main screen.
 */
package app.splash;

import ads.NoOpAdCallback;

import com.velvonor.file.explorer.splash.SplashActivity;

public class TimedCallback extends NoOpAdCallback {
    public final SplashActivity activity;
    public final long startTime;

    public TimedCallback(SplashActivity activity, long startTime) {
        super(0);
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void onResult(String action) {
        if (app.util.UiUtils.isActivityGone(activity)) return;

        activity.handler.removeCallbacksAndMessages(null);
        // A result within 600 ms of startTime waits 500 ms, while a later one launches at once.
        // For example, a result at 300 ms gets a 500 ms delay and one at 900 ms gets none.
        if (System.currentTimeMillis() - startTime < 600) {
            activity.launchMainDelayed(500);
        } else {
            activity.launchMainDelayed(0);
        }
    }
}
