/*
 * Reports an export task's progress to a listener as a Runnable. Each run reads the task's
 * progress and total afresh and passes them to onProgress, so the numbers are those current when
 * the runnable executes, not when it was built.
 */
package app.ui2;

import com.velvonor.lib.appinfo.AppInfoActions;
import com.velvonor.lib.appinfo.ProgressListener;

public final class ProgressRunnable implements Runnable {

    public final AppExporter.ExportTask state;
    public final AppInfoActions.Listener listener;

    public final int kind;

    public ProgressRunnable(AppExporter.ExportTask state, AppInfoActions.Listener listener, int kind) {

        this.kind = kind;
        this.state = state;
        this.listener = listener;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                AppExporter.ExportTask state = this.state;
                AppInfoActions.Listener listener = this.listener;

                long sz = state.progress;
                long total = state.total;
                // Both branches behave the same way; the listener must be a ProgressListener or
                // the cast throws ClassCastException.
                ProgressListener l = (ProgressListener) listener;
                l.onProgress(sz, total);
                break;
            }

            default: {
                AppExporter.ExportTask state = this.state;
                AppInfoActions.Listener listener = this.listener;

                long sz = state.progress;
                long total = state.total;
                ProgressListener l = (ProgressListener) listener;
                l.onProgress(sz, total);
                break;
            }
        }
    }
}
