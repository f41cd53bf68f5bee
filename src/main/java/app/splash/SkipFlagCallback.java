/*
 * Ad callback whose one effect, for any result, is to set the splash activity's adShown flag; the
 * action string is ignored.
 */
package app.splash;

import ads.NoOpAdCallback;

import com.velvonor.file.explorer.splash.SplashActivity;

public class SkipFlagCallback extends NoOpAdCallback {
    public final SplashActivity activity;

    public SkipFlagCallback(SplashActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public void onResult(String action) {
        activity.adShown = true;
    }
}
