/*
 * Cancel listener that runs the given Runnable when its dialog is cancelled. The callback must not
 * be null, or run throws.
 */
package permission;

import android.content.DialogInterface;

public final class RunOnCancel implements DialogInterface.OnCancelListener {

    public final Runnable callback;

    public RunOnCancel(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Runnable callback = this.callback;
        int flag = MessageDialogFragment.DEFAULT_FLAG;
        callback.run();
    }
}
