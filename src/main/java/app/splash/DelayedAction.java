package app.splash;

import com.velvonor.file.explorer.splash.SplashActivity;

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
            case 0:
                this.activity.finish();

                break;
            default:
                SplashActivity activity = this.activity;

                activity.proceed(0L);
                break;
        }
    }
}
