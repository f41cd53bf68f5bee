package unnamed;

import com.velvonor.file.explorer.ad.AppOpenAdActivity;

/**
 * AppOpenAdActivity's close (kind 0): the ad is over, the screen goes.
 */
public final class AppOpenAdRunnable implements Runnable {
    public final AppOpenAdActivity activity;
    public final int kind;

    public AppOpenAdRunnable(AppOpenAdActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.dismissAd();
        activity.finish();
    }
}
