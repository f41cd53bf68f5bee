package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.velvonor.module.apkx.installer.impl.rootless.PiInstaller;

/** Install sessions whose confirmation ended without the installer reporting on them. */
public final class ResultUtils {
    private ResultUtils() {
    }

    /**
     * The confirmation (installerIntent) of the session closed and the session has no final status:
     * it is reported aborted, on the same broadcast the installer uses.
     */
    public static void reportUnfinished(Context context, int sessionId, Intent installerIntent) {
        if (PiInstaller.results.containsKey(sessionId)) return;
        Intent event = new Intent(PiInstaller.ACTION_PI_EVENT);
        event.setPackage(context.getPackageName());
        event.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_ABORTED);
        event.putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId);
        context.sendBroadcast(event);
    }
}
