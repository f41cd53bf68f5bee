/*
 * Clickable text span that, when tapped, passes the splash activity it holds to
 * PermissionList.openPolicy.
 */
package app.splash;

import android.text.style.ClickableSpan;
import android.view.View;

import com.velvonor.file.explorer.splash.SplashActivity;

import app.fileutil.PermissionList;

public class PolicySpan extends ClickableSpan {
    public final SplashActivity activity;

    public PolicySpan(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        PermissionList.openPolicy(activity);
    }
}
