package app.splash;

import com.velvonor.file.explorer.splash.SplashActivity;

import app.fileutil.PermissionList;

/**
 * Leaves the splash screen: action 1 only finishes it (the screens below it come back); any
 * other action starts the main screen and finishes.
 */
public final class DelayedAction implements Runnable {

    public final SplashActivity activity;

    public DelayedAction(SplashActivity activity, int i2) {
        this.action = i2;
        this.activity = activity;
    }

    public final int action;

    @Override
    public final void run() {
        switch(this.action) {
            case 1:
                this.activity.finish();

                break;
            default:
                PermissionList.launchHome(this.activity);
                break;
        }
    }
}
