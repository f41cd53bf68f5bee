package unnamed;

import android.content.pm.PackageInstaller;

import com.velvonor.module.apkx.installer.impl.rootless.PiConfirmActivity;

import kotlin.jvm.functions.Function0;

/**
 * The lazily read extras of PiConfirmActivity: kind 0 the session id (-1 when absent), 1 the
 * installer's confirmation intent.
 */
public final class ValueProvider implements Function0<Object> {
    public final PiConfirmActivity activity;
    public final int kind;

    public ValueProvider(PiConfirmActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (kind == 0) {
            return activity.getIntent().getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
        }
        return PiConfirmActivity.getInstallerIntent(activity);
    }
}
