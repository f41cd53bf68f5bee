/*
 * Handles a click in one of three ways selected by kind. Kind 0 opens app info for a target string
 * through AppInfoActions, kind 1 shares the file at the target path through a chooser, and any
 * other kind finishes the splash screen's privacy prompt. The owner and target are cast per kind,
 * so the caller must pair them with the matching kind.
 */
package app.ui2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.splash.SplashActivity;
import com.velvonor.lib.appinfo.AppInfoActions;
import com.velvonor.lib.appinfo.AppInfoHolder;

public final class DialogActionListener implements View.OnClickListener {

    public final Object owner;
    public final Object target;
    public final int kind;

    public DialogActionListener(Activity owner, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                Activity o = (Activity) owner;
                String t = (String) target;
                AppInfoActions.open(o, t);
                break;
            }

            case 1: {
                Activity owner = (Activity) this.owner;
                String source = (String) this.target;
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                // AppInfoHolder.host must be a FileUriProvider, which turns the path into a
                // content or file URI; the chooser is offered the stream typed as XML.
                intent.putExtra("android.intent.extra.STREAM", ((FileUriProvider) AppInfoHolder.host).toUri(source));
                intent.setType("text/xml");
                try {
                    owner.startActivity(Intent.createChooser(intent, owner.getString(R.string.appi_share_to)));
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the share, a short failure toast is shown instead of
                    // the chooser.
                    android.widget.Toast.makeText(owner, R.string.appi_failed, android.widget.Toast.LENGTH_SHORT).show();
                }
                break;
            }

            default: {
                // This branch needs the owner to be a SplashActivity and the target to be the
                // Button that was tapped.
                SplashActivity owner = (SplashActivity) this.owner;
                Button target = (Button) this.target;
                // reads the activity's static state before continuing
                int state = SplashActivity.INITIAL_VALUE;

                // The listener is cleared before onPrivacyAgreed so that a second tap cannot call it
                // again.
                target.setOnClickListener(null);
                owner.onPrivacyAgreed();

                break;
            }
        }
    }
}
