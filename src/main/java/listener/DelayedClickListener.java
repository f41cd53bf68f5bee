package listener;

import android.view.View;

import com.velvonor.file.explorer.splash.SplashActivity;

/**
 * The agree button of the splash screen. It unhooks itself first, so a second tap cannot agree
 * twice.
 */
public final class DelayedClickListener implements View.OnClickListener {
    public final int kind;
    public final View view;
    public final SplashActivity activity;

    public DelayedClickListener(int kind, View view, SplashActivity activity) {
        this.kind = kind;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        view.setOnClickListener(null);
        activity.onPrivacyAgreed();
    }
}
