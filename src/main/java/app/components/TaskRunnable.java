package app.components;

import com.velvonor.lib.appinfo.AppInfoActivity;
import com.velvonor.lib.appinfo.ManifestActivity;

import app.data.EventWrapper;

/**
 * Hands a background result to its screen on the UI thread: kind 13 the loaded app details to
 * AppInfoActivity, kind 14 the formatted manifest to ManifestActivity.
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final Object result;
    public final int kind;

    public TaskRunnable(Object target, Object result, int kind) {
        this.target = target;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 13) {
            ((AppInfoActivity) target).onAppInfoLoaded((EventWrapper) result);
        } else {
            ((ManifestActivity) target).showManifest((String) result);
        }
    }
}
