/*
 * Clickable text span that, when tapped, passes the splash activity it holds to
 * PermissionList.openAgreement.
 */
package app.splash;

import android.text.style.ClickableSpan;
import android.view.View;

import com.velvonor.file.explorer.splash.SplashActivity;

import app.fileutil.PermissionList;

public class AgreementSpan extends ClickableSpan {
    public final SplashActivity activity;

    public AgreementSpan(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        PermissionList.openAgreement(activity);
    }
}
