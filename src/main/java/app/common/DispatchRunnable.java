package app.common;

import android.widget.Toast;

import com.velvonor.file.explorer.R;

import java.util.List;

import app.analyze.AnalyzeHost;
import app.fileops.DeleteTaskCallback;

/**
 * A step of a background job handed to the main thread. Kind 3 ends a delete of
 * DeleteProgressDialog: first holds the DeleteTaskCallback, second the deleted paths and third the
 * paths that could not be deleted; the dialog closes and a toast gives both counts.
 */
public final class DispatchRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public DispatchRunnable(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            DeleteTaskCallback callback = (DeleteTaskCallback) first;
            int deleted = ((List<?>) second).size();
            int failed = ((List<?>) third).size();
            callback.dialog.dismiss();
            Toast.makeText(AnalyzeHost.state.context, AnalyzeHost.state.context.getString(
                    R.string.fa_delete_complete_msg, deleted, failed), Toast.LENGTH_LONG).show();
        }
    }
}
