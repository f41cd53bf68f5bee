/*
 * Runs one of two actions chosen by kind, casting its four Object fields to types that depend on
 * that kind. Kind 0 renders a drawable to a bitmap and writes it as a file in the exporter's
 * directory, then posts a status callback to the main looper. Any other kind closes the delete
 * progress dialog, shows a toast with the deleted and failed counts, and refreshes the analysis
 * result list. Checked I/O exceptions leave run() unchecked through rethrow.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.analyze.AnalyzeHost;
import app.files.BitmapSaver;
import callbacks.CallbackRunnable;
import callbacks.ResultRunnable;
import com.velvonor.file.explorer.R;
import com.velvonor.lib.fileanalyzer.view.AnalyzeResultView;
import app.files.DrawableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class ActionRunnable implements Runnable {

    /** 0: save a drawable as an image file; otherwise: report a finished delete */
    public final int kind;
    /**
     * For kind 0 these hold an AppExporter, a Drawable, a String file name and a
     * BitmapSaver.Callback; for other kinds they hold a DeleteTask, an AlertDialog, the delete
     * list and the error list. A mismatched kind fails with ClassCastException in run().
     */
    public final Object owner;
    public final Object payload;
    public final Object fileName;
    public final Object callback;

    public ActionRunnable(Object owner, Object payload,
                          Object fileName, Object callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            switch (kind) {
                case 0: {
                    AppExporter owner = (AppExporter) this.owner;
                    Drawable payload = (Drawable) this.payload;
                    String fileName = (String) this.fileName;
                    BitmapSaver.Callback callback = (BitmapSaver.Callback) this.callback;

                    Bitmap bitmap = DrawableUtils.toBitmap(payload);
                    File dir = owner.dir;

                    // Callbacks are posted to the main looper so they run on the UI thread,
                    // whatever thread run() executes on; a null callback skips every notification,
                    // but the file work still happens.
                    Handler handler = new Handler(Looper.getMainLooper());
                    if (!dir.exists() && !dir.mkdirs()) {
                        if (callback != null) {
                            handler.post(new CallbackRunnable(callback, 4));
                        }
                    } else {
                        File target = new File(dir, fileName);
                        // An existing file must be deleted first and then a new one created; if
                        // either step returns false, such as a failed delete, the ResultRunnable
                        // with code 4 is posted instead of writing.
                        if ((target.exists() ? target.delete() : true) && target.createNewFile()) {
                            if (BitmapSaver.compress(bitmap, new FileOutputStream(target))) {
                                if (callback != null) {
                                    handler.post(new CallbackRunnable(callback, 5));
                                }
                            } else if (callback != null) {
                                handler.post(new ResultRunnable(callback, 5));
                            }
                        } else if (callback != null) {
                            handler.post(new ResultRunnable(callback, 4));
                        }
                    }
                    break;
                }

                default: {
                    AnalyzeResultView.DeleteTask owner = (AnalyzeResultView.DeleteTask) this.owner;
                    androidx.appcompat.app.AlertDialog progressDialog = (androidx.appcompat.app.AlertDialog) payload;
                    List deleteList = (List) this.fileName;
                    List error = (List) this.callback;

                    AnalyzeResultView resultView = owner.outer;
                    // The dialog is dismissed only while it is showing, and an
                    // IllegalArgumentException from dismiss is swallowed so the toast and list
                    // refresh still run.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            // ignore
                        }
                    }
                    Context context = AnalyzeHost.state.context;
                    Toast.makeText(
                            context,
                            context.getString(R.string.fa_delete_complete_msg, deleteList.size(), error.size()),
                            Toast.LENGTH_LONG
                    ).show();
                    // The adapter is notified first, then the list is reloaded and its header
                    // updated, so both are redrawn after the delete.
                    resultView.listView.adapter.notifyDataSetChanged();
                    resultView.listView.reload();
                    resultView.listView.updateHeader();
                }
            }
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    // passes a checked exception on unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast does nothing at runtime, and T is inferred as
        // RuntimeException at the call site, so the original IOException propagates without a
        // throws clause.
        throw (T) thrown;
    }
}
