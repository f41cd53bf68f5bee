/*
 * Wraps a listener so its finish notification can be run as a Runnable; every kind calls onFinish.
 */
package app.ui2;

import com.velvonor.lib.appinfo.AppInfoActions;
import com.velvonor.lib.appinfo.ProgressListener;

public final class ListenerRunnable implements Runnable {

    public final AppInfoActions.Listener listener;
    public final int kind;

    public ListenerRunnable(AppInfoActions.Listener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void run() {
        switch (kind) {
            default: {
                // The listener must be a ProgressListener, otherwise this cast throws
                // ClassCastException.
                ProgressListener l = (ProgressListener) listener;
                l.onFinish();
                break;
            }
        }
    }
}
