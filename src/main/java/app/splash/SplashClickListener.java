package app.splash;

import android.view.View;

import com.velvonor.file.explorer.splash.SplashActivity;

import app.fileutil.PermissionList;

import java.util.Objects;

public final class SplashClickListener implements View.OnClickListener {

    public final SplashActivity activity;

    public SplashClickListener(SplashActivity activity, int n) {
        this.n = n;
        this.activity = activity;
    }

    public final int n;

    @Override
    public final void onClick(View view) {
        switch(n) {
            case 0:
                SplashActivity activity = this.activity;

                Objects.requireNonNull(activity);
                PermissionList.openAgreement(activity);

                break;
            default:
                this.activity.finish();

                break;
        }
    }
}
