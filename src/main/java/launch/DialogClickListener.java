/*
 * One class serves both privacy-dialog buttons. The kind given at creation chooses the action, and
 * the pressed button's id is not read.
 */
package launch;

import android.content.DialogInterface;

import com.velvonor.file.explorer.splash.SplashActivity;

/**
 * The buttons of the privacy dialog: kind 0 declines and leaves, kind 1 agrees.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;
    public final int kind;

    public DialogClickListener(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any kind other than 0 counts as agreement.
        if (kind == 0) {
            activity.finish();
        } else {
            activity.onPrivacyAgreed();
        }
    }
}
