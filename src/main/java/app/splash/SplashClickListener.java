/*
 * Click listener whose action is fixed by the code n given at construction: 0 opens the policy, 1
 * opens the agreement and any other value finishes the splash activity. This lets one class serve
 * several buttons.
 */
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
                PermissionList.openPolicy(Objects.requireNonNull(this.activity));
                break;
            case 1:
                PermissionList.openAgreement(Objects.requireNonNull(this.activity));
                break;
            default:
                this.activity.finish();

                break;
        }
    }
}
