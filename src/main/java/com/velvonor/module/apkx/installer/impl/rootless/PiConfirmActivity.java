/*
 * Starts an installer confirmation from an Intent carried in the launching intent, and reports
 * back when it cannot. onCreate fetches that intent, registers a result launcher for it and
 * launches only on a fresh start. A missing intent or a launch exception leads to a failure
 * broadcast and finish. The resultSent flag is set before that broadcast, so onDestroy does not
 * also report the session as unfinished.
 */
package com.velvonor.module.apkx.installer.impl.rootless;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import unnamed.InstallerRequest;
import app.ui.BaseActivity;
import kotlin.Lazy;
import unnamed.ResultUtils;
import unnamed.ValueProvider;
import unnamed.ComponentCallback;
import androidx.activity.result.ActivityResultLauncher;
import kotlin.Unit;

/**
 * Launches the installer confirmation for the intent passed in the
 * {@code installer_intent} extra. When it cannot be launched, a failure
 * status for the session is broadcast to this package.
 */
public final class PiConfirmActivity extends BaseActivity {

    public final Lazy installerIntent =
            kotlin.LazyKt.lazy(new ValueProvider(this, 1));

    public final Lazy sessionId =
            kotlin.LazyKt.lazy(new ValueProvider(this, 0));

    public boolean resultSent;

    public static final Intent getInstallerIntent(PiConfirmActivity piConfirmActivity) {
        Intent intent = piConfirmActivity.getIntent();
        // API 34 added the typed getParcelableExtra overload; older releases only have the
        // untyped, now deprecated one, hence the cast.
        return Build.VERSION.SDK_INT >= 34 ? intent.getParcelableExtra("installer_intent", Intent.class) : (Intent) intent.getParcelableExtra("installer_intent");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent target = (Intent) installerIntent.getValue();
        if (target == null) {
            sendFailureAndFinish();
            return;
        }

        // Registered on every create, including recreation, because a launcher must be registered
        // before the activity starts for its result to be delivered.
        ActivityResultLauncher launcher =
                registerForActivityResult(new InstallerRequest(1, target),
                        new ComponentCallback(1, this));
        // A restored instance skips the launch, so the confirmation is not started twice after a
        // configuration change.
        if (savedInstanceState == null) {
            try {
                launcher.launch(Unit.INSTANCE);
            } catch (Exception e) {
                sendFailureAndFinish();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Intent target = (Intent) installerIntent.getValue();
        // isFinishing is false for a configuration-change destroy, so only a real finish with no
        // reported result is passed on.
        if (target != null && isFinishing() && !resultSent) {
            // Finishing without a result having been reported.
            ResultUtils.reportUnfinished(this, ((Number) sessionId.getValue()).intValue(), target);
        }
    }

    /**
     * Broadcasts a failure status (-322) for the session to this package and finishes.
     */
    public final void sendFailureAndFinish() {
        resultSent = true;
        int sid = ((Number) sessionId.getValue()).intValue();
        Intent event = new Intent("com.velvonor.module.apkx.action.ACTION_PI_EVENT");
        event.setPackage(getPackageName());
        event.putExtra("android.content.pm.extra.STATUS", -322);
        event.putExtra("android.content.pm.extra.SESSION_ID", sid);
        sendBroadcast(event);
        finish();
    }
}
